/*
 * One payment option read by Gson: a label, a long value and lines of description.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentResult {
    @SerializedName("label")
    String label;
    @SerializedName("value")
    long value;
    /**
     * Starts empty, so an option without "desc" has an empty list rather than null.
     */
    @SerializedName("desc")
    ArrayList<String> desc = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public long getValue() {
        return value;
    }

    public ArrayList<String> getDesc() {
        return desc;
    }
}
