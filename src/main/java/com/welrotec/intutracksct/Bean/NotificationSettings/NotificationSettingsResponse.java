/*
 * Holds a server reply on top of BaseResponse, with the JSON result array mapped by Gson into a
 * list of NotificationSettingsResult objects.
 */
package com.welrotec.intutracksct.Bean.NotificationSettings;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class NotificationSettingsResponse extends BaseResponse {

    /**
     * Starts empty, so getResult returns an empty list rather than null unless setResult or
     * deserialization replaces it.
     */
    @SerializedName("result")
    ArrayList<NotificationSettingsResult> result = new ArrayList<>();

    public ArrayList<NotificationSettingsResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<NotificationSettingsResult> result) {
        this.result = result;
    }
}
