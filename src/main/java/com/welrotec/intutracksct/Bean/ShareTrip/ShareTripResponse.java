package com.welrotec.intutracksct.Bean.ShareTrip;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

/**
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of ShareTripResult objects.
 */
public class ShareTripResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null until it is replaced.
     */
    @SerializedName("result")
    ArrayList<ShareTripResult> result = new ArrayList<>();

    public ArrayList<ShareTripResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<ShareTripResult> result) {
        this.result = result;
    }
}
