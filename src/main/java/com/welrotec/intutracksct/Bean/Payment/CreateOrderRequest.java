/*
 * Order creation body filled through setters: a total, a day count and the chosen PaymentResult
 * lines, all serialized by Gson.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CreateOrderRequest {
    @SerializedName("total")
    long total;
    /**
     * Unlike total, this is a string, so the day count is sent as JSON text: "30" in quotes rather
     * than 30.
     */
    @SerializedName("days_count")
    String days_count;
    @SerializedName("result")
    ArrayList<PaymentResult> result = new ArrayList<>();

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getDays_count() {
        return days_count;
    }

    public void setDays_count(String days_count) {
        this.days_count = days_count;
    }

    public ArrayList<PaymentResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<PaymentResult> result) {
        this.result = result;
    }
}
