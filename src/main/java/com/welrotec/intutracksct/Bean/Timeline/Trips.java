/*
 * One labelled count inside a timeline group's trips list, filled by Gson, with no setters.
 */
package com.welrotec.intutracksct.Bean.Timeline;

import com.google.gson.annotations.SerializedName;

public class Trips {
    @SerializedName("label")
    String label;
    @SerializedName("count")
    int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
