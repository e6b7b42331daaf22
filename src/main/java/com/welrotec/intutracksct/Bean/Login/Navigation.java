package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

/**
 * One dashboard menu entry: key names the section, url is the thumbnail image.
 */
public class Navigation {
    /**
     * text and desc are display strings; any of the four fields is null when its key is missing.
     */
    @SerializedName("key")
    String key;
    @SerializedName("text")
    String text;
    @SerializedName("desc")
    String desc;
    @SerializedName("url")
    String url;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }
}
