/*
 * Reports a BaseResponse reply: with an HTTP success and isStatus true the listener and then
 * APIUtility.updateCredits run, a false isStatus shows the body's message, 402 and 403 become
 * CREDITS_EXPIRED and LOGOUT local broadcasts, and other codes or transport failures show error
 * dialogs.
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

/**
 * Same behaviour as EndTripCallback: the listener runs first, then the credits are updated
 * from extraParams.
 */
class StartTripCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<BaseResponse>, private val context: Context) : Callback<BaseResponse> {
    /**
     * Fixed at true; both callbacks pass it to APIUtility.hideLoading before doing anything else.
     */
    private val loading = true

    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                // The !! makes a 2xx reply with an empty body throw a NullPointerException before
                // any branch is chosen.
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> {
                        listener.onResult(response.body()!!)
                        APIUtility.updateCredits(context, jsonResponse.extraParams.credits, jsonResponse.extraParams.isCredits_expired)
                    }

                    else -> {
                        AppUtils.showAlertDialog(context, jsonResponse.message)
                    }
                }
            }
            else -> when (response.code()) {
                // For example, a 402 reply sends a CREDITS_EXPIRED intent with no dialog, while a
                // 502 reply shows "ERROR CODE 502".
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code().toString())
            }
        }
    }

    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        AppUtils.showAlertDialog(context, context.getString(R.string.error))

        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
