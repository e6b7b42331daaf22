/*
 * Submission body that wraps trips under "data". The list starts empty, so callers can add to
 * getData() or replace the list with setData.
 */
package com.welrotec.intutracksct.Bean.IPT.AddTrip;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripRequest {
    @SerializedName("data")
    ArrayList<TripData> data = new ArrayList<>();

    public ArrayList<TripData> getData() {
        return data;
    }

    public void setData(ArrayList<TripData> data) {
        this.data = data;
    }
}
