/*
 * Calls hideLoading first, then passes the BaseResponse to the listener when the HTTP call
 * succeeded and isStatus is true; an isStatus of false shows the body's message in an alert dialog
 * instead.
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

class CreateDockCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<BaseResponse>, private val context: Context) : Callback<BaseResponse> {
    /**
     * Fixed at true and handed to APIUtility.hideLoading in both onResponse and onFailure.
     */
    private val loading = true

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> listener.onResult(response.body()!!)

                    else -> {
                        AppUtils.showAlertDialog(context, jsonResponse.message)
                    }
                }
            }
            else -> when (response.code()) {
                // Non-2xx codes never reach the listener: 402 and 403 are broadcast locally, and a
                // 404 would show the text "ERROR CODE 404".
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code().toString())
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        // Transport or conversion failures show the R.string.error text and log t.message.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))

        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
