/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of TimelineResult objects.
 */
package com.welrotec.intutracksct.Bean.Timeline;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class TimelineResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null until it is replaced.
     */
    @SerializedName("result")
    ArrayList<TimelineResult> result = new ArrayList<>();

    public ArrayList<TimelineResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<TimelineResult> result) {
        this.result = result;
    }
}
