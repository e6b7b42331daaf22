/*
 * Forwards an AppUpdateResponse to the listener only when the HTTP call succeeded and the body's
 * isStatus is true; every other outcome, network failures included, ends silently.
 */
package com.welrotec.intutracksct.Retrofit.api

import com.welrotec.intutracksct.Bean.AppUpdate.AppUpdateResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppUpdateCallback(private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<AppUpdateResponse>) : Callback<AppUpdateResponse> {
    /**
     * Fixed at false and handed to APIUtility.hideLoading at the start of both callbacks, whatever
     * the outcome.
     */
    private val loading = false

    override fun onResponse(call: Call<AppUpdateResponse>, response: Response<AppUpdateResponse>) {
        APIUtility.hideLoading(loading)

        when {
            response.isSuccessful -> {
                val jsonResponse = response.body()!!

                when {
                    jsonResponse.isStatus -> listener.onResult(response.body()!!)

                    else -> {
                        // Do Nothing
                    }
                }
            }
            else -> {
                // Do Nothing
            }
        }
    }

    override fun onFailure(call: Call<AppUpdateResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
    }
}
