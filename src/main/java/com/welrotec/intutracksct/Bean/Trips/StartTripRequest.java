/*
 * Body for the start-trip call, which Gson writes as a single tripId key.
 */
package com.welrotec.intutracksct.Bean.Trips;

import com.google.gson.annotations.SerializedName;

public class StartTripRequest {
    @SerializedName("tripId")
    String tripId;

    public StartTripRequest(String tripId) {
        this.tripId = tripId;
    }
}
