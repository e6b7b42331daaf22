package com.welrotec.intutracksct.Bean;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every reply carries; extraParams starts as an empty ExtraParams when the key is absent.
 */
public class BaseResponse {
    /**
     * Primitives: a reply lacking "status" or "res" reads as false and 0, not null.
     */
    @SerializedName("status")
    boolean status;
    @SerializedName("message")
    String message;
    @SerializedName("res")
    int res;
    @SerializedName("extraParams")
    ExtraParams extraParams = new ExtraParams();

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getRes() {
        return res;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }
}
