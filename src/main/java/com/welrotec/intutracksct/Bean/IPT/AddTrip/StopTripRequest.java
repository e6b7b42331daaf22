/*
 * Holds the client string that Gson writes as the only key, client.
 */
package com.welrotec.intutracksct.Bean.IPT.AddTrip;

import com.google.gson.annotations.SerializedName;

public class StopTripRequest {

    public StopTripRequest(String client){
        this.client=client;
    }

    @SerializedName("client")
    String client;
}
