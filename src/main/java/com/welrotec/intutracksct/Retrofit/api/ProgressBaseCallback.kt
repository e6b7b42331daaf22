/*
 * Handles a BaseResponse call that has its own ProgressDialog in addition to the shared loading
 * indicator. On either outcome, it first calls APIUtility.hideLoading with a loading flag that is
 * always true and then dismisses the dialog it was given. A 2xx response with a true status
 * reaches the listener, and afterwards the credits and expiry flag from extraParams are stored. A
 * false status, an HTTP error or a transport failure produces an alert or a broadcast instead.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.app.ProgressDialog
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

/**
 * The dialog is supplied by the caller, which is expected to have shown it before the call starts;
 * this class only dismisses it.
 */
class ProgressBaseCallback(private val apiUtility: APIUtility, private val dialog: ProgressDialog, private val listener: ResponseListener<BaseResponse?>, private val context: Context) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        // The dialog is dismissed on every response path before the listener, any alert or any
        // broadcast runs.
        dialog.dismiss()
        if (response.isSuccessful) {
            // The !! dereference throws if a successful response has no body, and by this point
            // the dialog has already been dismissed.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // 402 maps to CREDITS_EXPIRED, 403 maps to LOGOUT, and any other code, for example
            // 500, shows "ERROR CODE 500".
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
        // A transport failure also dismisses the dialog before the generic error alert appears.
        dialog.dismiss()
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
