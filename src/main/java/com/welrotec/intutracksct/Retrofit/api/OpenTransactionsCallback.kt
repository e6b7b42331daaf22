/*
 * Handles the open-transactions reply in the same order as the other callbacks: hideLoading first,
 * then the status or code checks. Unlike most of them, it never calls APIUtility.updateCredits, so
 * credit values in the body are not forwarded and a successful reply only reaches the listener.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionsResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OpenTransactionsCallback internal constructor(
    private val apiUtility: APIUtility, private val listener: APIUtility.ResponseListener<OpenTransactionsResponse>,
    private val context: Context
) : Callback<OpenTransactionsResponse?> {
    private val isLoading: Boolean = true
    override fun onResponse(
        call: Call<OpenTransactionsResponse?>,
        response: Response<OpenTransactionsResponse?>
    ) {
        APIUtility.hideLoading(isLoading)
        if (response.isSuccessful) {
            // With status true the listener gets the body; with status false the server-supplied
            // message is shown instead and the listener is not called.
            if (response.body()!!.isStatus) listener.onResult(response.body()) else AppUtils.showAlertDialog(
                context,
                response.body()!!.message
            )
        } else {
            // E.g. a 404 reply reaches the else branch and shows "ERROR CODE 404".
            when (response.code()) {
                402 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CREDITS_EXPIRED"))
                403 -> LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("LOGOUT"))
                else -> AppUtils.showAlertDialog(context, "ERROR CODE " + response.code())
            }
        }
    }

    override fun onFailure(call: Call<OpenTransactionsResponse?>, t: Throwable) {
        APIUtility.hideLoading(isLoading)
        AppUtils.showAlertDialog(context, context.getString(R.string.error))
        AppUtils.logDebug(APIUtility.getTag(), t.message)
    }

}
