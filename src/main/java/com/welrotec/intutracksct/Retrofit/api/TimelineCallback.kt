/*
 * Handles the timeline reply with the same flow as the other credit-aware callbacks: dismiss
 * loading, then act on the HTTP result. On a 2xx reply the body's status chooses between the
 * listener plus APIUtility.updateCredits or a message dialog; on a non-2xx reply the code is
 * mapped.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Timeline.TimelineResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TimelineCallback internal constructor(
    private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<TimelineResponse>,
    private val context: Context
) : Callback<TimelineResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(call: Call<TimelineResponse?>, response: Response<TimelineResponse?>) {
        APIUtility.hideLoading(isLoading)
        // isSuccessful is true for codes 200 to 299, e.g. 201 goes this way while 302 or 402 goes
        // to the else branch.
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                APIUtility.updateCredits(context, response.body()!!.extraParams.credits, response.body()!!.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, response.body()!!.message)
        } else {
            when (response.code()) {
                // 402 and 403 send no dialog, only a local broadcast; any other code such as 500
                // shows "ERROR CODE 500".
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<TimelineResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
