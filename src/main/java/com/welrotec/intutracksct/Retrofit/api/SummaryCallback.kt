/*
 * Handles the summary reply quietly. Only a 2xx body with status true reaches the listener, and a
 * 403 sends a LOGOUT local broadcast. A false status, other error codes and failures produce no
 * dialog.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Summary.SummaryResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SummaryCallback internal constructor(
    private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<SummaryResponse>,
    private val context: Context
) : Callback<SummaryResponse?> {
    /**
     * False, and onResponse never calls hideLoading; only onFailure passes this false value to it.
     */
    private val isLoading: Boolean = false
    override fun onResponse(call: Call<SummaryResponse?>, response: Response<SummaryResponse?>) {
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) listener.onResult(response.body())
        } else {
            when (response.code()) {
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
            }
        }
    }

    override fun onFailure(call: Call<SummaryResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
    }

}
