/*
 * Handles a MainCountersResponse call more loosely than the other callbacks. Any HTTP success
 * reaches the listener without a status check or credit update, and of the error codes only 403 is
 * singled out.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrotec.intutracksct.Bean.Analytics.MainCountersResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainCountersCallback(private val apiUtility: APIUtility?,
                           private val responseListener: APIUtility.ResponseListener<MainCountersResponse>,
                           private val context: Context) : Callback<MainCountersResponse> {

    private val loading = true

    override fun onResponse(call: Call<MainCountersResponse>, response: Response<MainCountersResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            // response.body() may be null here and is passed on as is.
            responseListener.onResult(response.body())
        } else {
            if (response.code() == 403)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
            else
                AppUtils.showAlertDialog(context, context.getString(R.string.error))
        }
    }

    override fun onFailure(call: Call<MainCountersResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
