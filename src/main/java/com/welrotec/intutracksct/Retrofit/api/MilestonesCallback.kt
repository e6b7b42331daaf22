/*
 * Handles a MilestoneResponse call with the same flow as the trips and messages callbacks, with
 * loading fixed at false. On success the order is hideLoading, listener, then updateCredits. On an
 * HTTP error, 402 broadcasts CREDITS_EXPIRED, 403 broadcasts LOGOUT and any other code shows its
 * number in an alert.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrotec.intutracksct.Bean.Milestones.MilestoneResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MilestonesCallback(private val apiUtility: APIUtility?,
                         private val responseListener: APIUtility.ResponseListener<MilestoneResponse>,
                         private val context: Context?) : Callback<MilestoneResponse> {

    private val loading = false

    override fun onResponse(call: Call<MilestoneResponse>, response: Response<MilestoneResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                responseListener.onResult(response.body())
                // Reached only when the HTTP status is 2xx and the body's status is true.
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            when (response.code()) {
                // context!! means a null context at this point throws before any broadcast is
                // sent.
                402 -> LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<MilestoneResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        // Without a body, the alert falls back to the error string resource.
        AppUtils.showAlertDialog(context, context!!.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
