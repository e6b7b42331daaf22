/*
 * Routes the outcome of a HomeTripsResponse call. HTTP success with status true goes to the
 * listener and then to APIUtility.updateCredits, and success with status false shows the server
 * message. Failures turn into a broadcast or an alert, with APIUtility.hideLoading called first on
 * every path.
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

class HomeTripsNoLoaderCallback(private val apiUtility: APIUtility?,
                                 private val responseListener: APIUtility.ResponseListener<HomeTripsResponse>,
                                 private val context: Context?) : Callback<HomeTripsResponse> {

    /**
     * False, the same value HistoryTripsCallback uses.
     */
    private val loading = false

    override fun onResponse(call: Call<HomeTripsResponse>, response: Response<HomeTripsResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                responseListener.onResult(response.body())
                // Credits come from the body's extraParams and are pushed only after the listener
                // has consumed the result.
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
        // Transport failures show the generic error string; context must be non-null here because
        // of !!.
        AppUtils.showAlertDialog(context, context!!.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
