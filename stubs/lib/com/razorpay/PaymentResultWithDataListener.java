package com.razorpay;

/** Stand-in for Razorpay's result listener (see {@link Checkout}). */
public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
