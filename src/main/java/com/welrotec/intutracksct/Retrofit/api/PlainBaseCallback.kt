/*
 * Receives the result of a Retrofit call that yields a BaseResponse and decides who is told about
 * it. Both callbacks begin with APIUtility.hideLoading, passing a loading flag that is always
 * true. For a 2xx response with a true status, the body reaches the listener and then
 * APIUtility.updateCredits records the credits and expiry flag from extraParams. A false status
 * shows the body's message, while HTTP errors and transport failures produce either broadcasts or
 * alerts, without calling the listener.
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

class PlainBaseCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // A missing body on a successful response throws a NullPointerException at this !!.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // For example, 402 sends CREDITS_EXPIRED, 403 sends LOGOUT, and 401 shows "ERROR CODE
            // 401".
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
        // The alert uses the localized error string, and the throwable's message is only written
        // to the debug log.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
