/*
 * Maps the user object of the login response: identity and account strings plus the nested Config.
 * Gson sets each field directly from the matching key, and the get and set pairs only read or
 * replace the stored values. No field has an initializer, so each string and the config are null
 * when their keys are missing.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("user_type")
    String user_type;
    @SerializedName("account_credit_type")
    String account_credit_type;
    /**
     * This config key maps to Config, while the config key under ipt maps to IptConfig, so the
     * same JSON name yields a different type depending on where it appears.
     */
    @SerializedName("config")
    Config config;
    @SerializedName("username")
    String username;
    /**
     * user_id is held as a String, so Gson reads a numeric JSON id in as its text form.
     */
    @SerializedName("user_id")
    String user_id;
    @SerializedName("client")
    String client;
    @SerializedName("subclient")
    String subclient;



    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getAccount_credit_type() {
        return account_credit_type;
    }

    public void setAccount_credit_type(String account_credit_type) {
        this.account_credit_type = account_credit_type;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getSubclient() {
        return subclient;
    }

    public void setSubclient(String subclient) {
        this.subclient = subclient;
    }
}
