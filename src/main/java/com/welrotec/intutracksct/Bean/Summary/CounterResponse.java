/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of CounterResult objects.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class CounterResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null unless it is replaced.
     */
    @SerializedName("result")
    ArrayList<CounterResult> result = new ArrayList<>();

    public ArrayList<CounterResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<CounterResult> result) {
        this.result = result;
    }
}
