/*
 * Handles the reply to a payment request. The indicator is dismissed, a 2xx body with status true
 * is given to the listener, and its extraParams credits and expiry flag are passed to
 * APIUtility.updateCredits. A false status shows the body's message. Non-2xx replies and transport
 * failures are reported by broadcast or dialog.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Payment.PaymentResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentCallback internal constructor(
    private val apiUtility: APIUtility,
    private val listener: APIUtility.ResponseListener<PaymentResponse>,
    private val context: Context
) : Callback<PaymentResponse?> {
    /**
     * Fixed at true and passed unchanged to APIUtility.hideLoading from both onResponse and
     * onFailure.
     */
    private val isLoading: Boolean = true
    override fun onResponse(
        call: Call<PaymentResponse?>,
        response: Response<PaymentResponse?>
    ) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            // Codes 402 and 403 show no dialog here; their only effect in this method is the
            // broadcast.
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<PaymentResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
