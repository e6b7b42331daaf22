/*
 * Order reply: the BaseResponse fields plus the amount and the order id, both held as strings.
 */
package com.welrotec.intutracksct.Bean.Payment;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

/**
 * total is the amount as checkout takes it.
 */
public class CreateOrderResponse extends BaseResponse {
    @SerializedName("total")
    String total;
    /**
     * The JSON key order_id maps to the Java field orderId.
     */
    @SerializedName("order_id")
    String orderId;

    public String getTotal() {
        return total;
    }

    public String getOrderId() {
        return orderId;
    }
}
