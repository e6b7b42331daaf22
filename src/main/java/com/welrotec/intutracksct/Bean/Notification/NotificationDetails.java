/*
 * Trip details of a push message, taken from the "details" object of DataPayload; every field is a
 * string read by Gson and is null if absent.
 */
package com.welrotec.intutracksct.Bean.Notification;

import com.google.gson.annotations.SerializedName;

/**
 * date is epoch milliseconds as a string.
 */
public class NotificationDetails {
    @SerializedName("src")
    String src;
    @SerializedName("dest")
    String dest;
    @SerializedName("vehicle")
    String vehicle;
    /**
     * Held as text, so turning it into a time needs a parse, which fails on null or on input that
     * is not digits.
     */
    @SerializedName("date")
    String date;
    @SerializedName("phone")
    String phone;

    public String getSrc() {
        return src;
    }

    public String getDest() {
        return dest;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getDate() {
        return date;
    }

    public String getPhone() {
        return phone;
    }
}
