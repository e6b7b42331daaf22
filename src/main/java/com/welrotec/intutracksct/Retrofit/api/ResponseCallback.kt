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
 * Callback for the response types that have no callback of their own (consents, trips, e-PODs,
 * notifications). With checkStatus a false status shows the server message; without it every 2xx
 * body reaches the listener. A true status also updates credits.
 */
class ResponseCallback<T : BaseResponse>(
    private val listener: APIUtility.ResponseListener<T>,
    private val context: Context,
    private val checkStatus: Boolean = true
) : Callback<T> {
    /**
     * True, so hideLoading is told a loader was shown for this call.
     */
    private val loading = true

    override fun onResponse(call: Call<T>, response: Response<T>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // An empty 2xx body throws here because of the non-null assertion.
            val body = response.body()!!
            // With checkStatus false, a body whose status is false still reaches the listener.
            if (body.isStatus || !checkStatus) {
                listener.onResult(body)
                // Credits are stored only for a true status, and only after the listener has run.
                if (body.isStatus) APIUtility.updateCredits(context, body.extraParams.credits, body.extraParams.isCredits_expired)
            } else AppUtils.showAlertDialog(context, body.message)
        } else {
            // 402 and 403 become local broadcasts; any other code, e.g. 500, shows "ERROR CODE
            // 500".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
