/*
 * Forwards a HistoryCountersResponse to the listener only on an HTTP success whose isStatus is
 * true. A false isStatus and any non-2xx code other than 403 are ignored, and 403 sends a LOGOUT
 * local broadcast.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.HistoryCounters.HistoryCountersResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.util.Log

class HistoryCountersCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<HistoryCountersResponse>, private val context: Context) : Callback<HistoryCountersResponse> {
    private val loading = false

    /**
     * Unlike onFailure, this path never calls hideLoading.
     */
    override fun onResponse(call: Call<HistoryCountersResponse>, response: Response<HistoryCountersResponse>) {
        when {
            response.isSuccessful -> {
                // A 2xx reply with no body makes !! throw here.
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> listener.onResult(response.body()!!)

                    else -> {
                        //Do Nothing
                    }
                }
            }
            else -> when (response.code()) {
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> {
                    //Do Nothing
                }
            }
        }
    }

    override fun onFailure(call: Call<HistoryCountersResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)

        // Logs the whole Throwable serialized to JSON by Gson rather than just its message.
        Log.d(APIUtility.getTag(), Gson().toJson(t))
    }
}
