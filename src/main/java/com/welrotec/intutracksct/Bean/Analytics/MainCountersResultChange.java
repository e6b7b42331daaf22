package com.welrotec.intutracksct.Bean.Analytics;

import com.google.gson.a.c;

/**
 * Missing keys leave amount at 0 and increasing at false.
 */
public class MainCountersResultChange {
    @c(a = "amount")
    private long amount;
    @c(a = "increasing")
    private boolean increasing;

    public long getAmount() {
        return amount;
    }
    public boolean isIncreasing() {
        return increasing;
    }
}
