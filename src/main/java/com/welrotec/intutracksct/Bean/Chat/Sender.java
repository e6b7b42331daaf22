package com.welrotec.intutracksct.Bean.Chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Author of a chat message or creator of a ticket; Serializable because tickets travel in Intents.
 */
public class Sender implements Serializable {
    /**
     * All fields are Strings, so Java serialization works as is; any added field must also be
     * Serializable.
     */
    @SerializedName("_id")
    String _id;
    @SerializedName("username")
    String username;
    @SerializedName("client")
    String client;

    public String get_id() {
        return _id;
    }

    public String getUsername() {
        return username;
    }

    public String getClient() {
        return client;
    }
}
