/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of MilestoneResult objects.
 */
package com.welrotec.intutracksct.Bean.Milestones;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class MilestoneResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null unless the list is
     * replaced.
     */
    @SerializedName("result")
    ArrayList<MilestoneResult> result = new ArrayList<>();

    public ArrayList<MilestoneResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<MilestoneResult> result) {
        this.result = result;
    }
}
