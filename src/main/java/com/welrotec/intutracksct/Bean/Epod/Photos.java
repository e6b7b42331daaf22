package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored e-POD photo (the request side is Epod.Request.Photos).
 */
public class Photos implements Serializable {
    /**
     * Null when the stored photo entry lacks "url".
     */
    @SerializedName("url")
    String url;

    public String getUrl() {
        return url;
    }
}
