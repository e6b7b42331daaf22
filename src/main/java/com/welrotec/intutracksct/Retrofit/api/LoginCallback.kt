/*
 * Completes the login request. When the response's status is true, it gives the LoginResponse to
 * the listener, saves the first result's token in Preferences under AUTH_TOKEN, and replaces
 * APIUtility.apiService with a service built from that token. Unlike the BaseResponse callbacks,
 * it does not update credits. A false status shows the server message. HTTP 402 and 403 become
 * broadcasts, and other codes and transport failures show alerts, each after
 * APIUtility.hideLoading has been called with a loading flag that is always true.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.Login.LoginResponse
import com.welrotec.intutracksct.Bean.Login.LoginResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.APIService
import com.welrotec.intutracksct.Retrofit.api.APIUtility.ResponseListener
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(private val apiUtility: APIUtility, private val listener: ResponseListener<LoginResponse?>, private val context: Context) : Callback<LoginResponse> {
    private val loading = true
    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        APIUtility.hideLoading(loading)
        if (response.isSuccessful) {
            if (response.body()!!.isStatus) {
                // The listener runs before the token is saved and the service is rebuilt, so
                // requests started inside onResult still go through the previous apiService.
                listener.onResult(response.body())
                // Only the first result is used. An empty result list throws here, after the
                // listener has already been called.
                val result: LoginResult = response.body()!!.result.get(0)
                Preferences.putString(context, "AUTH_TOKEN", result.token)
                // Rebuild the API service so later calls carry the new token
                val token: String = Preferences.getString(context, "AUTH_TOKEN")
                // The header value is "Bearer " followed by the stored token; for example, the
                // token abc becomes "Bearer abc". Because apiService is reached through the class,
                // every later user of APIUtility.apiService gets the new service.
                APIUtility.apiService = ApiClient.createService(APIService::class.java, "Bearer $token")
            } else {
                AppUtils.showAlertDialog(context, response.body()!!.message)
            }
        } else {
            // Error codes are handled the same way as in the BaseResponse callbacks:
            // CREDITS_EXPIRED for 402, LOGOUT for 403, and otherwise an "ERROR CODE n" alert.
            when (response.code()) {
                402 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                    return
                }
                403 -> {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                    return
                }
                else -> {
                    AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
                    return
                }
            }
        }
    }

    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
        APIUtility.hideLoading(loading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }
}
