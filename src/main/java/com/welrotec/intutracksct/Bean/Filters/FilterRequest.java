/*
 * Request body serialized by Gson: the chosen filters plus a time window. Each value is set once
 * through the constructor, and there are no setters.
 */
package com.welrotec.intutracksct.Bean.Filters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilterRequest {
    @SerializedName("filters")
    ArrayList<Filters> filters;
    @SerializedName("start_time")
    long start_time;
    @SerializedName("end_time")
    long end_time;

    public FilterRequest(ArrayList<Filters> filters, long start_time, long end_time) {
        this.filters = filters;
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
