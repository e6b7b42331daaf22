/*
 * Gson maps the "result" array of a counters response into this list; getResult returns it as
 * parsed, or null if the key is absent.
 */
package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class MainCountersResponse extends BaseResponse {
    @SerializedName("result")
    private ArrayList<MainCountersResult> result;

    public ArrayList<MainCountersResult> getResult() {
        return result;
    }
}
