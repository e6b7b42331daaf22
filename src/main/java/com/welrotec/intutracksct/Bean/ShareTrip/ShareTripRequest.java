/*
 * Request body with one JSON key, tripId, fixed at construction with no accessor.
 */
package com.welrotec.intutracksct.Bean.ShareTrip;

import com.google.gson.annotations.SerializedName;

public class ShareTripRequest {

    @SerializedName("tripId")
    String tripId;

    public ShareTripRequest(String tripId){
        this.tripId = tripId;
    }
}
