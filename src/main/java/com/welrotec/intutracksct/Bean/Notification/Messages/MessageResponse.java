/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of MessageResult objects.
 */
package com.welrotec.intutracksct.Bean.Notification.Messages;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class MessageResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null until it is replaced.
     */
    @SerializedName("result")
    ArrayList<MessageResult> result = new ArrayList<>();

    public ArrayList<MessageResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<MessageResult> result) {
        this.result = result;
    }

}
