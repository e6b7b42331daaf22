/*
 * Gson target whose "result" is a JSON array of arrays, parsed into nested lists of contributor
 * entries; getResult returns null if the key is missing.
 */
package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class MajorContributorsResponse extends BaseResponse {
    @SerializedName("result")
    private ArrayList<ArrayList<MajorContributorsResult>> result;

    public ArrayList<ArrayList<MajorContributorsResult>> getResult() {
        return result;
    }
}
