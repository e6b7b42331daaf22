/*
 * Wraps the "result" array of EpodListResult entries; the list starts empty, so getResult is
 * non-null when the key is absent.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class EpodResponse extends BaseResponse
{
    @SerializedName("result")
    ArrayList<EpodListResult> result = new ArrayList<>();

    public ArrayList<EpodListResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<EpodListResult> result) {
        this.result = result;
    }
}
