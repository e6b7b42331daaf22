/*
 * Holds a trip total and a list of MostFrequent entries, read from the JSON keys total_trips and
 * most_frequent.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SummaryResult {

    @SerializedName("total_trips")
    int total_trips;

    /**
     * Empty by default, so getMost_frequent returns a live empty list rather than null until it is
     * replaced.
     */
    @SerializedName("most_frequent")
    ArrayList<MostFrequent> most_frequent = new ArrayList<>();

    public int getTotal_trips() {
        return total_trips;
    }

    public void setTotal_trips(int total_trips) {
        this.total_trips = total_trips;
    }

    public ArrayList<MostFrequent> getMost_frequent() {
        return most_frequent;
    }

    public void setMost_frequent(ArrayList<MostFrequent> most_frequent) {
        this.most_frequent = most_frequent;
    }
}
