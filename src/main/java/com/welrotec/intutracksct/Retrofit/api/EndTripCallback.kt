/*
 * Handles a BaseResponse reply: on an HTTP success with isStatus true the listener runs, then
 * APIUtility.updateCredits gets the credits and isCredits_expired values from extraParams. A false
 * isStatus shows the body's message, 402 and 403 become local broadcasts, and other codes or
 * failures show error dialogs.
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

class EndTripCallback (private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<BaseResponse>, private val context: Context) : Callback<BaseResponse> {
    /**
     * Fixed at true; passed to APIUtility.hideLoading at the top of both callbacks.
     */
    private val loading = true

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> {
                        listener.onResult(response.body()!!)
                        // Runs after onResult, so an exception thrown by the listener skips the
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

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        // Network or conversion errors give no code, so the generic error text is shown and
        // t.message is logged.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))

        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
