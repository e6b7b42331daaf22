/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of TripsResult objects.
 */
package com.welrotec.intutracksct.Bean.Trips;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class TripsResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null until it is replaced.
     */
    @SerializedName("result")
    ArrayList<TripsResult> result = new ArrayList<>();

    public ArrayList<TripsResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<TripsResult> result) {
        this.result = result;
    }
}
