/*
 * A single invoice value from JSON; Serializable so that enclosing Serializable objects can
 * include it.
 */
package com.welrotec.intutracksct.Bean.HomeTrips;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Invoice implements Serializable {
    @SerializedName("value")
    String value;

    public String getValue() {
        return value;
    }
}
