/*
 * Handles a Retrofit response carrying LocResponse the same way the trips callbacks do, but with
 * the loading flag set to true. Success with status true feeds the listener and then updates
 * credits, while status false alerts the server message. HTTP 402 and 403 send local
 * CREDITS_EXPIRED and LOGOUT broadcasts, and other codes and network failures show an alert.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrotec.intutracksct.Bean.GetLoc.LocResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocCallback(private val apiUtility: APIUtility?,
                  private val responseListener: APIUtility.ResponseListener<LocResponse>,
                  private val context: Context?) : Callback<LocResponse> {

    /**
     * True here, unlike the false used by the trips and milestone callbacks.
     */
    private val loading = true

    override fun onResponse(call: Call<LocResponse>, response: Response<LocResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                responseListener.onResult(response.body())
                // Unlike the other callbacks, the expiry flag is read through an explicit
                // isCredits_expired() call rather than property syntax.
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired())
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<LocResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context!!.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
