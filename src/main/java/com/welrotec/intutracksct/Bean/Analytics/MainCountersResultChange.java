/*
 * The change of a counter, parsed by Gson: amount is the size as a long and increasing is the
 * direction, defaulting to 0 and false.
 */
package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.annotations.SerializedName;

public class MainCountersResultChange {
    @SerializedName("amount")
    private long amount;
    @SerializedName("increasing")
    private boolean increasing;

    public long getAmount() {
        return amount;
    }
    public boolean isIncreasing() {
        return increasing;
    }
}
