/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of DataPayload objects.
 */
package com.welrotec.intutracksct.Bean.Notification;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class NotificationResponse extends BaseResponse {

    @SerializedName("result")
    ArrayList<DataPayload> result = new ArrayList<>();

    /**
     * Returns the live list, so a caller that adds or removes entries changes this response.
     */
    public ArrayList<DataPayload> getResult() {
        return result;
    }

    public void setResult(ArrayList<DataPayload> result) {
        this.result = result;
    }

}
