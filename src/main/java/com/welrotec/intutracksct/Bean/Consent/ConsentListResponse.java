/*
 * Maps the JSON key "result" into a field named results; the list starts empty, so getResults is
 * non-null when the key is absent.
 */
package com.welrotec.intutracksct.Bean.Consent;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class ConsentListResponse extends BaseResponse {
    @SerializedName("result")
    ArrayList<ConsentListResult> results = new ArrayList<>();

    public ArrayList<ConsentListResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<ConsentListResult> results) {
        this.results = results;
    }
}
