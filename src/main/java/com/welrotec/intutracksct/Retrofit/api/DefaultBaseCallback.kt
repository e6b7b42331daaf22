/*
 * Turns each outcome of a Retrofit BaseResponse call into a listener callback, a credit update, an
 * alert or a broadcast. Both callbacks first pass the always-true loading flag to
 * APIUtility.hideLoading. When the HTTP call succeeds and the status is true, the listener
 * receives the body before credits and their expiry flag are stored through
 * APIUtility.updateCredits. A false status, an HTTP error or a transport failure each end in an
 * alert or a broadcast instead, and none of these cases calls the listener.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility.ResponseListener
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DefaultBaseCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The !! dereference throws when a 2xx response arrives with no body.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // 402 broadcasts CREDITS_EXPIRED, 403 broadcasts LOGOUT, and every other code, for
            // example 502, shows "ERROR CODE 502".
            when (response.code()) {
                402 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                    return
                }
                403 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                    return
                }
                else -> {
                    AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
                    return
                }
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        // The failure path shows the localized generic error and logs the throwable's message,
        // which may be null.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
