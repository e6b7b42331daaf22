/*
 * Consumes the result of a MessageResponse call, first calling hideLoading with the fixed true
 * flag. HTTP success with status true delivers the body to the listener and updates credits from
 * extraParams. A false status, an error code or a transport failure ends in an alert, or in a
 * local broadcast for 402 and 403.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrotec.intutracksct.Bean.Notification.Messages.MessageResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagesCallback(private val apiUtility: APIUtility?,
                       private val responseListener: APIUtility.ResponseListener<MessageResponse>,
                       private val context: Context?) : Callback<MessageResponse> {

    private val loading = true

    override fun onResponse(call: Call<MessageResponse>, response: Response<MessageResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // A 2xx reply can still carry status false; its message then goes to an alert instead
            // of the listener.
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

    override fun onFailure(call: Call<MessageResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context!!.getString(R.string.error))
        // Only the debug log sees the throwable's message; the user gets the generic string.
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
