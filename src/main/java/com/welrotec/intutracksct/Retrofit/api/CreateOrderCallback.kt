/*
 * Turns the Retrofit result of a create-order request into UI effects. Both callbacks first pass
 * isLoading to APIUtility.hideLoading, then branch. A 2xx reply whose body has status true goes to
 * the listener, and afterwards its extraParams credit values go to APIUtility.updateCredits. A
 * false status shows the body's message in a dialog instead.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Payment.CreateOrderResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateOrderCallback internal constructor(
    private val apiUtility: APIUtility,
    private val listener: APIUtility.ResponseListener<CreateOrderResponse>,
    private val context: Context
) : Callback<CreateOrderResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(
        call: Call<CreateOrderResponse?>,
        response: Response<CreateOrderResponse?>
    ) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            // For a 2xx reply with no body, such as 204, body() is null and this !! throws
            // NullPointerException.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            // Non-2xx codes 402 and 403 become in-process broadcasts whose action strings
            // receivers must match exactly; any other code, e.g. 500, shows "ERROR CODE 500".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<CreateOrderResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
