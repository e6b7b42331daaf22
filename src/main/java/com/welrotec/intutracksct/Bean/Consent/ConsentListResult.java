/*
 * One row of a consent listing, read by Gson; all four values stay strings and are null when their
 * key is missing.
 */
package com.welrotec.intutracksct.Bean.Consent;

import com.google.gson.annotations.SerializedName;

public class ConsentListResult {
    @SerializedName("number")
    String number;
    @SerializedName("operator")
    String operator;
    /**
     * A plain string; the class checks it against no set of allowed consent values.
     */
    @SerializedName("consent")
    String consent;
    @SerializedName("consent_suggestion")
    String consent_suggestion;

    public String getNumber() {
        return number;
    }

    public String getOperator() {
        return operator;
    }

    public String getConsent() {
        return consent;
    }

    public String getConsent_suggestion() {
        return consent_suggestion;
    }
}
