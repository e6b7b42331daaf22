/*
 * Holds expiry_web from the eway_bill object, which is null when absent; it implements
 * Serializable, unlike Config, which holds it.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EwayBill implements Serializable {
    @SerializedName("expiry_web")
    String expiry_web=null;

    public String getExpiry_web() {
        return expiry_web;
    }

    public void setExpiry_web(String expiry_web) {
        this.expiry_web = expiry_web;
    }
}
