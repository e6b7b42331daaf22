/*
 * Handles the response to a notification-settings request. After hideLoading, a 2xx reply is
 * accepted only when its body's status is true. In that case the listener gets the body and the
 * credit values in extraParams go to APIUtility.updateCredits; otherwise the server's message is
 * shown.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationSettingsCallback internal constructor(
    private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<NotificationSettingsResponse>,
    private val context: Context
) : Callback<NotificationSettingsResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(
        call: Call<NotificationSettingsResponse?>,
        response: Response<NotificationSettingsResponse?>
    ) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            when (response.code()) {
                // LocalBroadcastManager delivers these intents only inside the app's own process:
                // 402 sends action CREDITS_EXPIRED and 403 sends LOGOUT, each to whichever
                // receivers registered that string.
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    /**
     * No retry is made; the dialog text comes from the R.string.error resource.
     */
    override fun onFailure(call: Call<NotificationSettingsResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
