/*
 * Relays a BaseResponse Retrofit result without looking at the body's isStatus flag, so every 2xx
 * reply goes straight to the listener. Non-2xx codes 402 and 403 turn into the local broadcast
 * actions "CREDITS_EXPIRED" and "LOGOUT". Other codes and transport failures show an alert.
 * Credits are never updated here.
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

internal class BaseResponseUncheckedCallback (private val listener: APIUtility.ResponseListener<BaseResponse>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful)
            // body() is passed as is and may be null, since no !! or status check is applied.
            listener.onResult(response.body())
        else {
            // For example, code 404 reaches the else branch and displays "ERROR CODE 404".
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
     * t.message may be null and is logged as given.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }

}
