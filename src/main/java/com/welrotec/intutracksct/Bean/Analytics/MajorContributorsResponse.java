package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.a.c;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

/**
 * Result is a nested list, groups of entries, and stays null if the key is missing.
 */
public class MajorContributorsResponse extends BaseResponse {
    @c(a = "result")
    private ArrayList<ArrayList<MajorContributorsResult>> result;

    public ArrayList<ArrayList<MajorContributorsResult>> getResult() {
        return result;
    }
}
