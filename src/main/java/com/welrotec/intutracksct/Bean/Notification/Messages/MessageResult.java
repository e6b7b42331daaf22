/*
 * A message entry read by Gson: a title, a text and a time, which reads as 0 when its key is
 * missing.
 */
package com.welrotec.intutracksct.Bean.Notification.Messages;

import com.google.gson.annotations.SerializedName;

public class MessageResult {
    @SerializedName("title")
    String title;
    @SerializedName("text")
    String text;
    @SerializedName("time")
    long time;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
