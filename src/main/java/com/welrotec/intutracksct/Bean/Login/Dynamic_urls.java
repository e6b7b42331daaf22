/*
 * A named URL read by Gson; both values are null when their keys are absent.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class Dynamic_urls {
    @SerializedName("name")
    String name;
    @SerializedName("url")
    String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
