/*
 * Turns the Retrofit result of a Base64ToUrlResponse request into a listener call, an alert dialog
 * or a local broadcast. Every path first calls APIUtility.hideLoading. It then branches on three
 * things in turn: transport failure, the HTTP status, and the body's own isStatus flag. Only a 2xx
 * reply whose isStatus is true reaches the listener. After that, the credit fields in extraParams
 * go to APIUtility.updateCredits.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class Base64UrlCallback (
    private val listener: APIUtility.ResponseListener<Base64ToUrlResponse>,
    private val context: Context
) : Callback<Base64ToUrlResponse> {

    /**
     * Always true; it is passed unchanged to APIUtility.hideLoading on every path.
     */
    private val loading = true

    override fun onResponse(call: Call<Base64ToUrlResponse>, response: Response<Base64ToUrlResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // A 2xx reply is expected to carry a body, because the !! assertion throws if body()
            // is null.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams
                // Runs after onResult returns, so if the listener throws, credits are not updated.
                APIUtility.updateCredits(context, credits.credits, credits.isCredits_expired)
            } else
                AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            // Only 402 and 403 become broadcasts; any other code, e.g. 500, shows the text "ERROR
            // CODE 500".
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
     * Reached when no HTTP response was obtained; the user sees a generic string while t.message
     * goes only to the debug log.
     */
    override fun onFailure(call: Call<Base64ToUrlResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }

}
