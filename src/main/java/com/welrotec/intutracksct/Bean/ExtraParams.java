/*
 * Extra values parsed by Gson: the remaining credits as text and an expired flag that defaults to
 * false.
 */
package com.welrotec.intutracksct.Bean;

import com.google.gson.annotations.SerializedName;

public class ExtraParams {
    /**
     * The Java field credits maps to the JSON key credits_remained and is read as a String, so a
     * numeric value arrives as its text, for example 5 becomes "5"; it is null when absent.
     */
    @SerializedName("credits_remained")
    String credits = null;

    @SerializedName("credits_expired")
    boolean credits_expired = false;

    public boolean isCredits_expired() {
        return credits_expired;
    }

    public void setCredits_expired(boolean credits_expired) {
        this.credits_expired = credits_expired;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
