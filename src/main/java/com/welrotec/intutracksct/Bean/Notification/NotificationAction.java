package com.welrotec.intutracksct.Bean.Notification;

import com.google.gson.annotations.SerializedName;

/**
 * value is ACTION_CALL, ACTION_CHAT, ACTION_DETAILS, ACTION_CONSENT or another (dashboard).
 */
public class NotificationAction {
    /**
     * No setters; label and value are read exactly as the payload gives them.
     */
    @SerializedName("label")
    String label;
    @SerializedName("value")
    String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
