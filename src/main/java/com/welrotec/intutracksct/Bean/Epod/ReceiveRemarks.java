/*
 * Mutable Gson bean with a getter and setter for each field, so remark lines can be built in code
 * and serialized under the keys type, quantity and invoice.
 */
package com.welrotec.intutracksct.Bean.Epod;

import com.google.gson.annotations.SerializedName;

/**
 * One damage or shortage line of a received e-POD.
 */
public class ReceiveRemarks {
    @SerializedName("type")
    String type;
    /**
     * The quantity is a string, so text that is not a number is kept as typed.
     */
    @SerializedName("quantity")
    String quantity;
    @SerializedName("invoice")
    String invoice;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
