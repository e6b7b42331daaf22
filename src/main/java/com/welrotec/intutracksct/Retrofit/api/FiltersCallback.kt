/*
 * Passes a FiltersResponse to the listener and then the extraParams credit values to
 * APIUtility.updateCredits when the HTTP call succeeded and isStatus is true. A false isStatus
 * shows the body's message, 402 and 403 become local broadcasts, other codes show "ERROR CODE"
 * plus the number, and a transport failure only calls hideLoading.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Filters.FiltersResponse
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FiltersCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<FiltersResponse>, private val context: Context) : Callback<FiltersResponse> {
    /**
     * Fixed at false and passed to hideLoading from both callbacks.
     */
    private val loading = false

    override fun onResponse(call: Call<FiltersResponse>, response: Response<FiltersResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> {
                        listener.onResult(response.body()!!)
                        // Reached only after onResult returns normally.
                        APIUtility.updateCredits(context, jsonResponse.extraParams.credits, jsonResponse.extraParams.isCredits_expired)
                    }

                    else -> {
                        AppUtils.showAlertDialog(context, jsonResponse.message)
                    }
                }
            }
            else -> when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code().toString())
            }
        }
    }

    override fun onFailure(call: Call<FiltersResponse>, t: Throwable) {
        // No dialog or log here, so a failure leaves the user no message.
        APIUtility.hideLoading(loading)
    }
}
