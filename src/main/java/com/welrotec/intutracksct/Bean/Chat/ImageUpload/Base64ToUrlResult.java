/*
 * Holds four strings parsed by Gson from the keys ETag, Location, key and Bucket, with getters and
 * setters; each stays null when its key is missing.
 */
package com.welrotec.intutracksct.Bean.Chat.ImageUpload;

import com.google.gson.annotations.SerializedName;

public class Base64ToUrlResult{
    @SerializedName("ETag")
    String ETag;
    @SerializedName("Location")
    String Location;
    /**
     * Lowercase "key", unlike its capitalised neighbours; Gson matches names by exact case, so a
     * reply sending "Key" would leave this null.
     */
    @SerializedName("key")
    String key;
    @SerializedName("Bucket")
    String Bucket;
    public String getETag() {
        return ETag;
    }

    public void setETag(String ETag) {
        this.ETag = ETag;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBucket() {
        return Bucket;
    }

    public void setBucket(String bucket) {
        Bucket = bucket;
    }
}
