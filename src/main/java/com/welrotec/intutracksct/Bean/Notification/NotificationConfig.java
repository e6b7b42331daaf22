/*
 * How a push message is shown, read by Gson from the "config" object of DataPayload.
 */
package com.welrotec.intutracksct.Bean.Notification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * type: 0 simple, 1 expanded, 2 action, 3 forced logout.
 */
public class NotificationConfig {
    @SerializedName("type")
    int type;
    /**
     * Both ints read as 0 when absent, so a missing type falls into the simple case.
     */
    @SerializedName("notification_id")
    int notification_id;
    @SerializedName("category")
    String category;
    /**
     * Starts empty, so a message without actions yields an empty list rather than null.
     */
    @SerializedName("action")
    ArrayList<NotificationAction> action = new ArrayList<>();

    public int getType() {
        return type;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<NotificationAction> getAction() {
        return action;
    }
}
