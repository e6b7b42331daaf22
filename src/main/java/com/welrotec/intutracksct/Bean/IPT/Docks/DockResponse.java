package com.welrotec.intutracksct.Bean.IPT.Docks;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class DockResponse extends BaseResponse {
    /**
     * Empty, not null, when the reply lacks "result"; a JSON null still overrides it.
     */
    @SerializedName("result")
    ArrayList<DocksResult> result = new ArrayList<>();

    public ArrayList<DocksResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<DocksResult> result) {
        this.result = result;
    }
}
