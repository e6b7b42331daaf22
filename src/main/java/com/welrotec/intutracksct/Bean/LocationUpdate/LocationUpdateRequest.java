/*
 * Location update body built through setters: a trip id, a text address and a time, which Gson
 * writes under tripId, address and time.
 */
package com.welrotec.intutracksct.Bean.LocationUpdate;

import com.google.gson.annotations.SerializedName;

public class LocationUpdateRequest {
    @SerializedName("tripId")
    String tripId;
    @SerializedName("address")
    String address;
    /**
     * A primitive, so it is sent as 0 if setTime is never called.
     */
    @SerializedName("time")
    long time;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
