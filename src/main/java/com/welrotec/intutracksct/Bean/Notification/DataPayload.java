package com.welrotec.intutracksct.Bean.Notification;

import com.google.gson.annotations.SerializedName;

/**
 * A push message (the JSON in the "message" data key) or a notification centre entry.
 */
public class DataPayload {
    @SerializedName("title")
    String title;
    @SerializedName("body")
    String body;
    @SerializedName("tripId")
    String tripId;
    /**
     * config and details are null when the message lacks them, as is tripId, so check before
     * reading type or action.
     */
    @SerializedName("config")
    NotificationConfig config;
    @SerializedName("details")
    NotificationDetails details;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTripId() {
        return tripId;
    }

    public NotificationConfig getConfig() {
        return config;
    }

    public NotificationDetails getDetails() {
        return details;
    }
}
