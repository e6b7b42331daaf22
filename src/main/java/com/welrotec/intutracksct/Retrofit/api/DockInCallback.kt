/*
 * Routes the Retrofit result of a dock-in request that returns a BaseResponse. A 2xx body passes
 * to the listener only when isStatus is true; otherwise its message is shown in an alert. Unlike
 * the credit-aware callbacks, it never reads extraParams or calls updateCredits. Non-2xx codes 402
 * and 403 are broadcast, any other code shows its number, and transport failures show a generic
 * error.
 */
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

class DockInCallback(
    private val listener: APIUtility.ResponseListener<BaseResponse>,
    private val context: Context
) : Callback<BaseResponse> {
    private val loading = true
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
        APIUtility.hideLoading(loading)
        // A success status alone is not enough; the server's isStatus flag decides between
        // listener and dialog.
        if (response.isSuccessful){
            // The !! assertion throws if a 2xx reply carries no body.
            if (response.body()!!.isStatus)
                listener.onResult(response.body())
            else
                AppUtils.showAlertDialog(context, response.body()!!.message)
        }
        else {
            // For example, a 401 falls to the else branch and shows "ERROR CODE 401".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    /**
     * t.message is only logged, never shown to the user.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.tag, t.message)
    }
}
