package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.a.c;

/**
 * Missing count or total keys leave those values at 0.
 */
public class MajorContributorsResult {
    @c(a = "type")
    private String type;
    @c(a = "value")
    private String value;
    @c(a = "count")
    private int count;
    @c(a = "total")
    private int total;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
    public int getCount() {
        return count;
    }
    public int getTotal() {
        return total;
    }
}
