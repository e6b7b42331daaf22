/*
 * Request body that the summary, e-POD and history-counter calls send: two long bounds under the
 * snake_case keys shown.
 */
package com.welrotec.intutracksct.Bean.Summary;

import com.google.gson.annotations.SerializedName;

/**
 * Time window in epoch milliseconds.
 */
public class CounterRequest {
    @SerializedName("start_time")
    long start_time;
    @SerializedName("end_time")
    long end_time;

    public CounterRequest(long start_time, long end_time) {
        this.start_time = start_time;
        this.end_time = end_time;
    }
}
