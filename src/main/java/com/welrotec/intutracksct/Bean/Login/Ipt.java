/*
 * Wraps the config key of the ipt object as an IptConfig, null when absent.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

public class Ipt {

    @SerializedName("config")
    IptConfig iptConfig;

    public IptConfig getIptConfig() {
        return iptConfig;
    }

    public void setIptConfig(IptConfig iptConfig) {
        this.iptConfig = iptConfig;
    }
}
