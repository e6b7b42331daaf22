/*
 * Holds the shareable link that Gson reads from "link"; null if the key is absent.
 */
package com.welrotec.intutracksct.Bean.ShareTrip;

import com.google.gson.annotations.SerializedName;

public class ShareTripResult {
    @SerializedName("link")
    String link;

    public String getLink() {
        return link;
    }
}
