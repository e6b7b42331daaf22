/*
 * Gson-mapped response extending BaseResponse whose result key holds a list of
 * HistoryCounterResult; the list starts empty, so an absent key yields [] rather than null.
 */
package com.welrotec.intutracksct.Bean.HistoryCounters;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class HistoryCountersResponse extends BaseResponse {

    @SerializedName(value = "result")
    ArrayList<HistoryCounterResult> result=new ArrayList<>();

    public ArrayList<HistoryCounterResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<HistoryCounterResult> result) {
        this.result = result;
    }
}
