/*
 * Gson-mapped set of history counters: trip, delay, weight and halt totals plus a list of unique
 * destinations. Every counter is an int with a plain getter and setter, and the list starts empty.
 */
package com.welrotec.intutracksct.Bean.HistoryCounters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HistoryCounterResult {
    /**
     * Each counter stays 0 when its key is absent; Gson rejects a number that is not an exact int,
     * so a value such as 12.5, or one above 2147483647, fails the whole parse instead of being
     * rounded or clipped.
     */
    @SerializedName(value = "total_trips")
    int total_trips;
    @SerializedName(value = "delayed")
    int delayed;
    /**
     * Being an int, the percentage reaches callers only as a whole number such as 25; a fractional
     * one fails parsing as described above.
     */
    @SerializedName(value = "delayed_percentage")
    int delayed_percentage;
    @SerializedName(value = "total_weight")
    int total_weight;
    @SerializedName(value = "total_halts")
    int total_halts;
    @SerializedName(value = "delay_gt_one_day")
    int delay_gt_one_day;
    /**
     * The field uniqueDestinations is read from the key unique_destinations and starts empty; the
     * getter returns that live list, not a copy.
     */
    @SerializedName(value = "unique_destinations")
    ArrayList<UniqueDestinations> uniqueDestinations=new ArrayList<>();

    public int getTotal_trips() {
        return total_trips;
    }

    public void setTotal_trips(int total_trips) {
        this.total_trips = total_trips;
    }

    public int getDelayed() {
        return delayed;
    }

    public void setDelayed(int delayed) {
        this.delayed = delayed;
    }

    public int getDelayed_percentage() {
        return delayed_percentage;
    }

    public void setDelayed_percentage(int delayed_percentage) {
        this.delayed_percentage = delayed_percentage;
    }

    public int getTotal_weight() {
        return total_weight;
    }

    public void setTotal_weight(int total_weight) {
        this.total_weight = total_weight;
    }

    public int getTotal_halts() {
        return total_halts;
    }

    public void setTotal_halts(int total_halts) {
        this.total_halts = total_halts;
    }

    public int getDelay_gt_one_day() {
        return delay_gt_one_day;
    }

    public void setDelay_gt_one_day(int delay_gt_one_day) {
        this.delay_gt_one_day = delay_gt_one_day;
    }

    public ArrayList<UniqueDestinations> getUniqueDestinations() {
        return uniqueDestinations;
    }

    public void setUniqueDestinations(ArrayList<UniqueDestinations> uniqueDestinations) {
        this.uniqueDestinations = uniqueDestinations;
    }
}
