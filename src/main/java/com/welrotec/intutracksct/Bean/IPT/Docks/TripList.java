/*
 * A trip queued on a dock: its trip id and its OpenTransactionResult, which is Serializable, so
 * this entry can be serialized whole.
 */
package com.welrotec.intutracksct.Bean.IPT.Docks;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionResult;

import java.io.Serializable;

/**
 * A trip waiting on a dock; isSelected is local list state.
 */
public class TripList implements Serializable {
    @SerializedName("tripId")
    String tripId;
    @SerializedName("trip_data")
    OpenTransactionResult trip_data;
    /**
     * Starts false and changes only through setSelected; having no annotation, it is mapped by
     * Gson as "isSelected".
     */
    boolean isSelected;

    public String getTripId() {
        return tripId;
    }

    public OpenTransactionResult getTrip_data() {
        return trip_data;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
