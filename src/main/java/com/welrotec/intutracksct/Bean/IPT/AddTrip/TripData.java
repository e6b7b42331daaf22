/*
 * One trip of a TripRequest body, built by a single constructor and serialized by Gson. With no
 * getters or setters, its values are fixed once it is built.
 */
package com.welrotec.intutracksct.Bean.IPT.AddTrip;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A trip as the IPT form submits it; the server lists it back as an OpenTransactionResult.
 */
public class TripData {
    @SerializedName("vehicle")
    String vehicle;
    @SerializedName("driver")
    Driver driver;
    @SerializedName("vehicle_status")
    String vehicle_status;
    @SerializedName("warehouse")
    String warehouse;
    @SerializedName("truck_type")
    String truck_type;
    /**
     * Kept in list order, which Gson writes out as the order of the JSON array.
     */
    @SerializedName("route")
    ArrayList<String> route;
    @SerializedName("lane")
    String lane;
    @SerializedName("placement_type")
    String placement_type;
    @SerializedName("purpose")
    String purpose;
    @SerializedName("trip_type")
    String trip_type;

    /**
     * Eight of these parameters are Strings. Swapping two of them still compiles but sends the
     * values under the wrong keys, so keep the argument order in step with the fields.
     */
    public TripData(String vehicle, Driver driver, String vehicle_status, String warehouse, String truck_type, ArrayList<String> route, String lane, String placement_type, String purpose, String trip_type) {
        this.vehicle = vehicle;
        this.driver = driver;
        this.vehicle_status = vehicle_status;
        this.warehouse = warehouse;
        this.truck_type = truck_type;
        this.route = route;
        this.lane = lane;
        this.placement_type = placement_type;
        this.purpose = purpose;
        this.trip_type = trip_type;
    }
}
