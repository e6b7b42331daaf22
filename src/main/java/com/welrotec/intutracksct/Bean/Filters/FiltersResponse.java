/*
 * Filter list reply: the BaseResponse fields plus the Filters under "result".
 */
package com.welrotec.intutracksct.Bean.Filters;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class FiltersResponse extends BaseResponse {
    /**
     * Starts empty and stays empty when the reply has no "result" key.
     */
    @SerializedName("result")
    ArrayList<Filters> result = new ArrayList<>();

    public ArrayList<Filters> getResult() {
        return result;
    }

    public void setResult(ArrayList<Filters> result) {
        this.result = result;
    }
}
