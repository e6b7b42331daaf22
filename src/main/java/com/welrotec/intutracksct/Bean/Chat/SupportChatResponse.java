/*
 * Wraps the "result" array as a list of chat entries; the list starts empty, so getResult is
 * non-null unless the JSON sets result to null.
 */
package com.welrotec.intutracksct.Bean.Chat;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class SupportChatResponse extends BaseResponse {
    @SerializedName("result")
    ArrayList<SupportChatResult> result = new ArrayList<>();

    public ArrayList<SupportChatResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<SupportChatResult> result) {
        this.result = result;
    }
}
