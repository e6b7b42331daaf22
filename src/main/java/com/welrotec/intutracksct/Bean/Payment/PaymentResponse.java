/*
 * Payment options reply: the BaseResponse fields, the PaymentResult lines under "result" and a
 * total.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class PaymentResponse extends BaseResponse {
    @SerializedName("result")
    ArrayList<PaymentResult> result = new ArrayList<>();
    /**
     * A primitive long, so a reply without "total" reads as 0. Here total is a number, while
     * CreateOrderResponse holds it as a string.
     */
    @SerializedName("total")
    long total;

    public ArrayList<PaymentResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<PaymentResult> result) {
        this.result = result;
    }

    public long getTotal() {
        return total;
    }
}
