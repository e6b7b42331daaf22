package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for Razorpay's Checkout, as payments cannot be reached here. It shows
 * nothing, so preload and setImage have nothing to do. {@link #open} answers unpaid through the
 * activity's {@link PaymentResultWithDataListener#onPaymentError}, posted on the main thread; only
 * after a test calls {@link #payNext} does the next open pay.
 */
public class Checkout {

    private static final int PAYMENT_NOT_MADE = 0;

    private static String nextPaymentId;
    private static String nextSignature;

    public static void preload(Context context) {
    }

    /** Test hook: the next {@link #open} succeeds with this payment id and signature. */
    public static synchronized void payNext(String paymentId, String signature) {
        nextPaymentId = paymentId;
        nextSignature = signature;
    }

    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id", null);
        String paymentId;
        String signature;
        synchronized (Checkout.class) {
            paymentId = nextPaymentId;
            signature = nextSignature;
            nextPaymentId = null;
            nextSignature = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) {
                listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, signature));
            } else {
                listener.onPaymentError(PAYMENT_NOT_MADE, "Payment not made", new PaymentData(orderId, null, null));
            }
        });
    }
}
