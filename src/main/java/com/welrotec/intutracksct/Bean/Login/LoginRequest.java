/*
 * Sends the version string as the one key of the login request body.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    public LoginRequest(String version){
        this.version=version;
    }

    @SerializedName("version")
    String version;
}
