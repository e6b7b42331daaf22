/*
 * Handles the response to a trip-sharing request, whose ShareTripResponse has the same isStatus,
 * message and extraParams fields used by the BaseResponse callbacks. Both callbacks first call
 * APIUtility.hideLoading with a loading flag that is always true. When the response succeeds and
 * the status is true, the listener receives the body and then credits and their expiry flag are
 * stored through APIUtility.updateCredits. A false status shows the server message, HTTP 402 and
 * 403 send broadcasts, and other codes and transport failures show alerts.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.ShareTrip.ShareTripResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility.ResponseListener
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareTripCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<ShareTripResponse?>, private val context: Context) : Callback<ShareTripResponse> {
    private val loading = true
    override fun onResponse(call: Call<ShareTripResponse>, response: Response<ShareTripResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // The body is dereferenced with !!, so a successful response with no body throws a
            // NullPointerException.
            if (response.body()!!.isStatus) {
                listener.onResult(response.body())
                val credits = response.body()!!.extraParams.credits
                APIUtility.updateCredits(context, credits, response.body()!!.extraParams.isCredits_expired)
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // Any code other than 402 or 403 is shown as plain text; for example, 409 gives "ERROR
            // CODE 409".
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

    override fun onFailure(call: Call<ShareTripResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        // A transport failure shows only the generic error string and logs the throwable's
        // message.
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
