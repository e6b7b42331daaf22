/*
 * Routes the Retrofit outcome of the home-trips request. The loading call comes first in both
 * callbacks, so it runs whatever the outcome. A successful HTTP reply is then judged by its body's
 * status flag, a non-2xx reply by its code, and a transport or conversion failure by onFailure.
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

class HomeTripsCallback internal constructor(
    private val apiUtility: APIUtility,
    private val listener: APIUtility.ResponseListener<HomeTripsResponse>,
    private val context: Context
) : Callback<HomeTripsResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(call: Call<HomeTripsResponse?>, response: Response<HomeTripsResponse?>) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                // Runs only after the listener has the data and only when status is true, so a
                // false status never reaches updateCredits.
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    /**
     * Retrofit calls this when no usable HTTP response was obtained, such as on a network error;
     * the user sees the generic error string, and only the log gets t.message, which may be null.
     */
    override fun onFailure(call: Call<HomeTripsResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
