package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

/**
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of SummaryResult objects.
 */
public class SummaryResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null until it is replaced.
     */
    @SerializedName("result")
    ArrayList<SummaryResult> result = new ArrayList<>();

    public ArrayList<SummaryResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<SummaryResult> result) {
        this.result = result;
    }
}
