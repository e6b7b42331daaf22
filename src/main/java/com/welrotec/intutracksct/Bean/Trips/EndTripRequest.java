/*
 * Request body that names a trip to end, sent under the JSON keys tripId and end_by.
 */
package com.welrotec.intutracksct.Bean.Trips;

import com.google.gson.annotations.SerializedName;

public class EndTripRequest {

    @SerializedName("tripId")
    String tripId;

    /**
     * Defaults to the literal text tripId, so new EndTripRequest("T1") is written as tripId T1
     * with end_by tripId unless setEnd_by changes it.
     */
    @SerializedName("end_by")
    String end_by = "tripId";

    public EndTripRequest(String tripId) {
        this.tripId = tripId;
    }

    public String getEnd_by() {
        return end_by;
    }

    public void setEnd_by(String end_by) {
        this.end_by = end_by;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }
}
