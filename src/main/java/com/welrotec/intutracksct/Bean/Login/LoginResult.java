/*
 * Top-level model of the login response, which Gson fills from JSON. It links the nested types:
 * user leads to Config and from there to EpodForm and EwayBill, ipt to IptConfig, analysis to
 * DateFilters lists and support to SupportCategory lists. The token string is stored exactly as
 * received.
 */
package com.welrotec.intutracksct.Bean.Login;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResult {

    @SerializedName("analysis")
    Analysis analysis;
    @SerializedName("token")
    String token;
    @SerializedName("support")
    Support support;
    @SerializedName("user")
    User user;
    /**
     * navigation is the only field here that starts as an empty list; analysis, token, support,
     * user and ipt stay null when their keys are missing.
     */
    @SerializedName("navigation")
    ArrayList<Navigation> navigation= new ArrayList<>();
    @SerializedName("ipt")
    Ipt ipt;

    public Ipt getIpt() {
        return ipt;
    }

    public void setIpt(Ipt ipt) {
        this.ipt = ipt;
    }

    public Support getSupport() {
        return support;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Navigation> getNavigation() {
        return navigation;
    }

    public void setNavigation(ArrayList<Navigation> navigation) {
        this.navigation = navigation;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Analysis analysis) {
        this.analysis = analysis;
    }
}
