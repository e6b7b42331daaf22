/*
 * Handles a SupportChatResponse reply: after hideLoading, an HTTP success with isStatus true goes
 * to the listener and then its extraParams credit values go to APIUtility.updateCredits. A false
 * isStatus shows the body's message, 402 and 403 are turned into local broadcasts, and other codes
 * or failures show error dialogs.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Chat.SupportChatResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportChatCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<SupportChatResponse>, private val context: Context) : Callback<SupportChatResponse> {
    /**
     * Fixed at true and handed to hideLoading in both callbacks.
     */
    private val loading = true

    override fun onResponse(call: Call<SupportChatResponse>, response: Response<SupportChatResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> {
                        listener.onResult(response.body()!!)
                        // Called after onResult, so an exception thrown by the listener skips the
                        // credit update.
                        APIUtility.updateCredits(context, jsonResponse.extraParams.credits, jsonResponse.extraParams.isCredits_expired)
                    }

                    else -> {
                        AppUtils.showAlertDialog(context, jsonResponse.message)
                    }
                }
            }
            else -> when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code().toString())
            }
        }
    }

    override fun onFailure(call: Call<SupportChatResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        // Without an HTTP code the user sees only the generic R.string.error text; the cause goes
        // to the debug log.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))

        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
