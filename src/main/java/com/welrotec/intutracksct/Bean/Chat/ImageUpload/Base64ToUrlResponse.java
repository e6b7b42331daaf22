/*
 * Upload reply: the BaseResponse fields plus the converted entries under "result".
 */
package com.welrotec.intutracksct.Bean.Chat.ImageUpload;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class Base64ToUrlResponse extends BaseResponse {
    /**
     * Starts as an empty list, so a reply that lacks this key leaves an empty list for callers to
     * iterate.
     */
    @SerializedName("result")
    ArrayList<Base64ToUrlResult> result = new ArrayList<>();

    public ArrayList<Base64ToUrlResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<Base64ToUrlResult> result) {
        this.result = result;
    }
}
