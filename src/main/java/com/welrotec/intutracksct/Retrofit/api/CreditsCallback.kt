/*
 * Handles a BaseResponse from a Retrofit call in one of three ways: it hands a successful body to
 * the listener, shows an alert, or broadcasts within the app. Each of onResponse and onFailure
 * first calls APIUtility.hideLoading with a loading flag that is always true. When the HTTP status
 * succeeds and isStatus is true, the listener gets the body, and then credits and the expiry flag
 * from extraParams are passed to APIUtility.updateCredits. When isStatus is false, the body's
 * message appears in an alert dialog.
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

class CreditsCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The body is assumed present; a successful reply with no body throws at this !!
            // dereference.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // 402 and 403 are handled app-wide through local broadcasts
            when (response.code()) {
                // Receivers must register for the exact action strings CREDITS_EXPIRED and LOGOUT,
                // because LocalBroadcastManager delivers only inside this app's process.
                402 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                    return
                }
                403 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                    return
                }
                else -> {
                    // Any other code appears in the alert as plain text; for example, 404 gives
                    // "ERROR CODE 404".
                    AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
                    return
                }
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        // On a transport failure the user sees only the generic error resource; the throwable's
        // message goes to the debug log under APIUtility's tag.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
