/*
 * One contributor entry parsed by Gson, with type and value as strings and count and total as
 * ints.
 */
package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.annotations.SerializedName;

public class MajorContributorsResult {
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    /**
     * Read as int, so a JSON number with a fraction or beyond int range fails parsing instead of
     * being truncated.
     */
    @SerializedName("count")
    private int count;
    @SerializedName("total")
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
