/*
 * One notification setting: a title, a description and an on/off value, all read by Gson.
 */
package com.welrotec.intutracksct.Bean.NotificationSettings;

import com.google.gson.annotations.SerializedName;

public class NotificationSettingsResult {
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    @SerializedName("value")
    boolean value;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isValue() {
        return value;
    }

    /**
     * Changes only this local copy; nothing in this class sends the new value back to the server.
     */
    public void setValue(boolean value) {
        this.value = value;
    }
}
