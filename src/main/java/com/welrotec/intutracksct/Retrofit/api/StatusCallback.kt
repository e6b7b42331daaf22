/*
 * Routes a BaseResponse Retrofit result for a status request to the listener, an alert or a local
 * broadcast. A 2xx body reaches the listener only if isStatus is true; otherwise its message is
 * shown. The credit fields are not read here, which is what separates it from
 * StatusCreditsCallback. HTTP 402 and 403 trigger broadcasts, and any other failure shows an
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

internal class StatusCallback (private val listener: APIUtility.ResponseListener<BaseResponse>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        // Two checks gate the listener: the HTTP status first, then the body's isStatus flag.
        if (response.isSuccessful){
            // The !! assertion throws if a 2xx reply carries no body.
            if (response.body()!!.isStatus)
                listener.onResult(response.body())
            else
                AppUtils.showAlertDialog(context, response.body()!!.message)
        }
        else {
            // For example, a 404 falls to the else branch and shows "ERROR CODE 404".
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
     * t.message is only logged, never shown to the user.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }
}
