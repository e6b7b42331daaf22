/*
 * Read-only record that Gson fills through reflection, because it has no constructor arguments or
 * setters. It holds a type and a name, how many times that entry occurred, and its percentage
 * stored as an int.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;

public class MostFrequent {
    @SerializedName("type")
    String type;
    @SerializedName("name")
    String name;
    @SerializedName("count")
    int count;
    @SerializedName("percentage")
    int percentage;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getPercentage() {
        return percentage;
    }
}
