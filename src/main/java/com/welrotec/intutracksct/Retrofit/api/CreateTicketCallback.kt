/*
 * Handles the Retrofit result of a ticket-creation request that returns a BaseResponse. The first
 * step on every path is a call to APIUtility.hideLoading. A 2xx body with isStatus true is handed
 * to the listener, and its extraParams credit values are then pushed to APIUtility.updateCredits.
 * A 2xx body with isStatus false shows its own message. Other HTTP codes either broadcast or
 * alert.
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

class CreateTicketCallback(
    private val listener: APIUtility.ResponseListener<BaseResponse>,
    private val context: Context
) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The !! assertions assume a non-null body on every 2xx reply; a null one throws here.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams
                // Placed after onResult, so the listener sees the response before the credit state
                // changes.
                APIUtility.updateCredits(context, credits.credits, credits.isCredits_expired)
            } else
                AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            // 402 and 403 are announced only to receivers registered with LocalBroadcastManager
            // for those action strings.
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
     * Covers failures with no HTTP response and shows the generic R.string.error text.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }

}
