/*
 * Handles a Retrofit response carrying HomeTripsResponse. Each outcome first calls
 * APIUtility.hideLoading with the fixed loading flag. After that, a successful reply with status
 * true reaches the listener and updates credits, and a false status shows the body's message. HTTP
 * 402 and 403 become local broadcasts, and other failures show an alert.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryTripsCallback(private val apiUtility: APIUtility?,
                           private val responseListener: APIUtility.ResponseListener<HomeTripsResponse>,
                           private val context: Context?) : Callback<HomeTripsResponse> {

    /**
     * Constant false passed to hideLoading; LocCallback passes true.
     */
    private val loading = false

    override fun onResponse(call: Call<HomeTripsResponse>, response: Response<HomeTripsResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // A successful reply is assumed to have a body; !! throws if it is null.
            if (response.body()!!.isStatus) {
                responseListener.onResult(response.body())
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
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

    override fun onFailure(call: Call<HomeTripsResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context!!.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
