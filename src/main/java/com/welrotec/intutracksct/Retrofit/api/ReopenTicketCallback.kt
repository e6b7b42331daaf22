/*
 * Handles the Retrofit result of a ticket-reopen request that returns a BaseResponse. Every path
 * begins with APIUtility.hideLoading. A 2xx body with isStatus true goes to the listener, and then
 * its extraParams credits and expiry flag are passed to APIUtility.updateCredits. A false isStatus
 * shows the body's message. Non-2xx codes are broadcast for 402 and 403 and shown as an error code
 * otherwise.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReopenTicketCallback(
    private val listener: APIUtility.ResponseListener<BaseResponse>,
    private val context: Context
) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // Assumes a non-null body on every 2xx reply; the !! assertions throw otherwise.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams
                // Runs only on the isStatus true branch, so a rejected reopen leaves credits
                // untouched.
                APIUtility.updateCredits(context, credits.credits, credits.isCredits_expired)
            } else
                AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            // Any code besides 402 and 403, e.g. 409, shows "ERROR CODE 409".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    /**
     * Reached without an HTTP response; shows the generic R.string.error text and logs t.message.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }
}
