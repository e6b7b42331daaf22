/*
 * Body reporting a checkout outcome, built through setters: the order id, the payment id, the
 * signature and a success flag, all written by Gson.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;

public class TransactionResultRequest {
    /**
     * With Gson's default settings, null strings are left out of the JSON; for example, an unset
     * signature sends no "signature" key.
     */
    @SerializedName("order_id")
    String order_id;
    @SerializedName("payment_id")
    String payment_id;
    @SerializedName("signature")
    String signature;
    /**
     * A primitive boolean, so it is sent as false unless setSuccess(true) is called.
     */
    @SerializedName("success")
    boolean success;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
