/*
 * Routes the result of a Retrofit call that returns a BaseResponse to a ResponseListener, an alert
 * dialog or an in-app broadcast. Retrofit calls either onResponse or onFailure for each request,
 * and both start by calling APIUtility.hideLoading with the loading flag. An HTTP success whose
 * body has a true status goes to the listener and then updates the stored credits from
 * extraParams. A false status shows the server message instead, and HTTP errors turn into
 * broadcasts or an error-code alert.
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

class BaseResponseCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    /**
     * Fixed at true, and passed to hideLoading on every path.
     */
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The body is read with !!, so a successful response with an empty body throws a
            // NullPointerException here.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                // Credits are saved only after the listener has returned, so code inside onResult
                // still sees the previous credit values.
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // Codes 402 and 403 send broadcasts with the actions CREDITS_EXPIRED and LOGOUT and no
            // extras. Any other code, such as 500, shows the alert "ERROR CODE 500".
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
        // Network and conversion failures show the generic error string, and the throwable's
        // message is only logged.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
