/*
 * Login reply: the BaseResponse fields plus the LoginResult entries under "result".
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class LoginResponse extends BaseResponse {
    /**
     * Empty rather than null when the key is absent; setResult swaps in a new list.
     */
    @SerializedName("result")
    ArrayList<LoginResult> result = new ArrayList<>();

    public ArrayList<LoginResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<LoginResult> result) {
        this.result = result;
    }
}
