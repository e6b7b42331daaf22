/*
 * Holds one set of counters read from JSON: whole-number totals and percentages for trips, weight
 * and halts, plus a list of Halts entries. Gson fills each field through its SerializedName key,
 * and the getters and setters only read and write those fields.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CounterResult {

    /**
     * Gson leaves any int field at 0 when its key is absent, so a zero here can mean either a real
     * zero or a missing value.
     */
    @SerializedName("total_trips")
    int total_trips;

    @SerializedName("delayed")
    int delayed;

    /**
     * Held as int, so the JSON has to carry whole numbers; Gson cannot place a value such as 12.5
     * in an int field and the parse fails.
     */
    @SerializedName("delayed_percentage")
    int delayed_percentage;

    @SerializedName("in_transit")
    int in_transit;

    @SerializedName("in_transit_percentage")
    int in_transit_percentage;

    @SerializedName("reaching_today")
    int reaching_today;

    @SerializedName("total_weight")
    int total_weight;

    @SerializedName("total_halts")
    int total_halts;

    @SerializedName("completed_trips")
    int completed_trips;

    /**
     * The JSON key at_halts differs from the Java name halts; the mapping depends on the
     * annotation, so renaming the field is harmless but changing the annotation breaks it.
     */
    @SerializedName("at_halts")
    ArrayList<Halts> halts = new ArrayList<>();

    /**
     * Returns the live list, so a caller that adds or removes entries changes this object.
     */
    public ArrayList<Halts> getHalts() {
        return halts;
    }

    public void setHalts(ArrayList<Halts> halts) {
        this.halts = halts;
    }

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

    public int getIn_transit() {
        return in_transit;
    }

    public void setIn_transit(int in_transit) {
        this.in_transit = in_transit;
    }

    public int getIn_transit_percentage() {
        return in_transit_percentage;
    }

    public void setIn_transit_percentage(int in_transit_percentage) {
        this.in_transit_percentage = in_transit_percentage;
    }

    public int getReaching_today() {
        return reaching_today;
    }

    public void setReaching_today(int reaching_today) {
        this.reaching_today = reaching_today;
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

    public int getCompleted_trips() {
        return completed_trips;
    }

    public void setCompleted_trips(int completed_trips) {
        this.completed_trips = completed_trips;
    }
}
