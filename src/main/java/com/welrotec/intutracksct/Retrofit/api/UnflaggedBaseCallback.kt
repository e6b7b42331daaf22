/*
 * Handles a BaseResponse call with little user-facing output, and it passes false to
 * APIUtility.hideLoading on both paths. A 2xx response with a true status reaches the listener and
 * refreshes the credits stored from extraParams. A false status produces no alert and no listener
 * call. Among HTTP errors, only 402 and 403 have an effect, which is a broadcast. A transport
 * failure still shows the generic error dialog.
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

class UnflaggedBaseCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    /**
     * Unlike the other callbacks, this flag is always false, and it is the value given to
     * hideLoading.
     */
    private val loading = false
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The if has no else, so a false status falls through and the method ends without
            // calling the listener or showing the message.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
                // This return ends the method after credits are saved, so nothing else runs on
                // success.
                return
            }
        } else {
            // Errors other than 402 and 403 are ignored silently here
            when (response.code()) {
                402 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                    return
                }
                403 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                    return
                }
                else -> return
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        // Although HTTP errors are mostly silent here, a transport failure still shows the error
        // dialog and logs the throwable's message.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
