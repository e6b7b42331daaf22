/*
 * Delivers the home-trips reply without checking its status flag. Any 2xx body goes to the
 * listener and then supplies credits and the expiry flag to APIUtility.updateCredits, even when
 * the server reports status false. Error codes and failures are handled as in the other callbacks,
 * with 402 and 403 sent as local broadcasts.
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

class HomeTripsUncheckedCallback internal constructor(
    private val apiUtility: APIUtility,
    private val listener: APIUtility.ResponseListener<HomeTripsResponse>,
    private val context: Context
) : Callback<HomeTripsResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(call: Call<HomeTripsResponse?>, response: Response<HomeTripsResponse?>) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            // The listener runs before updateCredits, so its handling is already done if reading
            // extraParams on the next line throws.
            listener.onResult(response.body())
            APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
        } else {
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<HomeTripsResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
