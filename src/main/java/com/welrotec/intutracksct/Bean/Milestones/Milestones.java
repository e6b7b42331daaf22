/*
 * One milestone point read by Gson: a name, a state string, a time and the type tag.
 */
package com.welrotec.intutracksct.Bean.Milestones;

import com.google.gson.annotations.SerializedName;

/**
 * type is SOURCE, DESTINATION, DESTINATION_NOT_REACHED, LAST_LOCATION, HALT or MILESTONE.
 */
public class Milestones {
    @SerializedName("name")
    String name;
    @SerializedName("state")
    String state;
    /**
     * A primitive long, so an absent time reads as 0; the class fixes no unit for it.
     */
    @SerializedName("time")
    long time;
    @SerializedName("type")
    String type;

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
