package com.welrotec.intutracksct.Bean.Support.Tickets;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

/**
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of SupportTicketsResult objects.
 */
public class SupportTicketsResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null unless it is replaced.
     */
    @SerializedName("result")
    ArrayList<SupportTicketsResult> result = new ArrayList<>();

    public ArrayList<SupportTicketsResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<SupportTicketsResult> result) {
        this.result = result;
    }
}
