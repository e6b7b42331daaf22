package com.welrotec.intutracksct.Bean.LocationUpdate;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A GPS fix: loc is latitude then longitude, time in epoch milliseconds.
 */
public class LocationUpdateGPSResquest {
    @SerializedName("tripId")
    String tripId;
    @SerializedName("loc")
    ArrayList<Double> loc;
    @SerializedName("time")
    long time;

    /**
     * loc must hold two values, latitude first, e.g. [12.97, 77.59]; the list is stored, not
     * copied.
     */
    public LocationUpdateGPSResquest(String tripId, ArrayList<Double> loc, long time) {
        this.tripId = tripId;
        this.loc = loc;
        this.time = time;
    }
}
