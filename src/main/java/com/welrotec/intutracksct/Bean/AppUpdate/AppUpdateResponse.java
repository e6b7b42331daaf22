/*
 * Wraps the "result" array of update entries in a Gson-mapped list with a getter and setter.
 */
package com.welrotec.intutracksct.Bean.AppUpdate;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class AppUpdateResponse extends BaseResponse
{
    /**
     * Starts empty, so getResult is non-null when the key is absent; an explicit JSON null still
     * replaces it with null.
     */
    @SerializedName("result")
    ArrayList<AppUpdateResult> result = new ArrayList<>();

    public ArrayList<AppUpdateResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<AppUpdateResult> result) {
        this.result = result;
    }
}
