/*
 * One labelled group of a timeline, filled by Gson, with a count and its nested trip entries.
 */
package com.welrotec.intutracksct.Bean.Timeline;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimelineResult {
    @SerializedName("label")
    String label;
    @SerializedName("count")
    int count;
    /**
     * Starts empty, so getTrips is not null when the key is absent. An explicit null in the JSON
     * still replaces it.
     */
    @SerializedName("trips")
    ArrayList<Trips> trips = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<Trips> getTrips() {
        return trips;
    }
}
