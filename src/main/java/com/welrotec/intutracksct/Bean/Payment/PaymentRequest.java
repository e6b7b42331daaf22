/*
 * Request body whose only JSON key, days_count, is set once through the constructor; it has no
 * getter or setter.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;

public class PaymentRequest {
    @SerializedName("days_count")
    String days_count;

    public PaymentRequest(String days_count) {
        this.days_count = days_count;
    }
}
