/*
 * Reply listing the submitted IPT trips: the BaseResponse fields plus OpenTransactionResult
 * entries under "result".
 */
package com.welrotec.intutracksct.Bean.IPT.OpenTransactions;

import com.google.gson.annotations.SerializedName;
import com.welrotec.intutracksct.Bean.BaseResponse;

import java.util.ArrayList;

public class OpenTransactionsResponse extends BaseResponse {
    /**
     * Starts empty, so an absent key gives an empty list; setResult replaces the list reference.
     */
    @SerializedName("result")
    ArrayList<OpenTransactionResult> result = new ArrayList<>();

    public ArrayList<OpenTransactionResult> getResult() {
        return result;
    }

    public void setResult(ArrayList<OpenTransactionResult> result) {
        this.result = result;
    }
}
