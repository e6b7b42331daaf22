/*
 * A dock read by Gson, with its occupancy, its queued trips and its ongoing trip, plus two flags
 * that the list screen toggles through setters.
 */
package com.welrotec.intutracksct.Bean.IPT.Docks;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionResult;

import java.util.ArrayList;

/**
 * One dock; isSelected and isExpanded are local list state.
 */
public class DocksResult {
    @SerializedName("_id")
    String _id;
    @SerializedName("place")
    String place;
    @SerializedName("occupied")
    boolean occupied;
    /**
     * The JSON key trip_list maps to the Java name tripList. It starts empty, so a dock with no
     * queued trips yields an empty list.
     */
    @SerializedName("trip_list")
    ArrayList<TripList> tripList = new ArrayList<>();
    /**
     * Null when the key is absent or null.
     */
    @SerializedName("ongoing_trip_data")
    OpenTransactionResult ongoing_trip_data;
    /**
     * Neither flag has a SerializedName, so by default Gson still maps them under their field
     * names; both start false.
     */
    boolean isSelected;
    boolean isExpanded;

    public String get_id() {
        return _id;
    }

    public String getPlace() {
        return place;
    }

    public boolean isOccupied() {
        return occupied;
    }

    public ArrayList<TripList> getTripList() {
        return tripList;
    }

    public OpenTransactionResult getOngoing_trip_data() {
        return ongoing_trip_data;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
