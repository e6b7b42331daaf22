/*
 * Handles the support-tickets reply. Every path through onResponse and onFailure begins with
 * hideLoading. On a 2xx reply the body's status decides between handing it to the listener
 * followed by updateCredits, or showing its message; a non-2xx code is turned into a broadcast or
 * an error dialog.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportTicketsCallback internal constructor(
    private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<SupportTicketsResponse>,
    private val context: Context
) : Callback<SupportTicketsResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(
        call: Call<SupportTicketsResponse?>,
        response: Response<SupportTicketsResponse?>
    ) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                // Only the status-true branch reaches this, so a rejected request never passes
                // credit values on.
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    /**
     * Shows R.string.error to the user and logs t.message under APIUtility.getTag(); the throwable
     * itself is not rethrown.
     */
    override fun onFailure(call: Call<SupportTicketsResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
