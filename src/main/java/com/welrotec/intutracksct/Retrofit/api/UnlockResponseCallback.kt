/*
 * Maps the Retrofit result of an unlock request to the listener, a local broadcast or an alert
 * dialog. Both callback methods call APIUtility.hideLoading before anything else. HTTP 402 and 403
 * are turned into the "CREDITS_EXPIRED" and "LOGOUT" broadcasts, while other failing codes show
 * their number. No credit update is made from the response.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Unlock.UnlockResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for unlock calls. Like BaseResponseUncheckedCallback, it forwards every 2xx body,
 * including a null one, with no status check.
 */
internal class UnlockResponseCallback (
    private val context: Context,
    private val listener: APIUtility.ResponseListener<UnlockResponse>,
) : Callback<UnlockResponse> {

    /**
     * Always true; it is passed unchanged to APIUtility.hideLoading.
     */
    private val loading = true
    /**
     * t.message may be null and is written to the debug log as given, while the user sees only the
     * generic string.
     */
    override fun onFailure(call: Call<UnlockResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }
    override fun onResponse(call: Call<UnlockResponse>, response: Response<UnlockResponse>) {
        APIUtility.hideLoading(loading)
        // isSuccessful covers only 2xx codes; anything else, even a redirect, goes to the when
        // below.
        if (response.isSuccessful)
            listener.onResult(response.body())
        else {
            // For example, a 404 falls to the else branch and shows "ERROR CODE 404".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }
}
