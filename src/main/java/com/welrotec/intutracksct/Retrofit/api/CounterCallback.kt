/*
 * Hands a CounterResponse to the listener when the HTTP call succeeded and isStatus is true;
 * otherwise it stays silent except for 403, which sends a LOGOUT broadcast through
 * LocalBroadcastManager.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Summary.CounterResponse
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CounterCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<CounterResponse>, private val context: Context) : Callback<CounterResponse> {
    /**
     * Fixed at false; read only by onFailure, since onResponse never calls hideLoading.
     */
    private val loading = false

    override fun onResponse(call: Call<CounterResponse>, response: Response<CounterResponse>) {
        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> listener.onResult(response.body()!!)

                    else -> {
                        //Do Nothing
                    }
                }
            }
            else -> when (response.code()) {
                // 402 falls into the silent else branch here, with no CREDITS_EXPIRED broadcast.
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> {
                    //Do Nothing
                }
            }
        }
    }

    override fun onFailure(call: Call<CounterResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        // Failures show no dialog; only t.message is logged under APIUtility's tag.
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
