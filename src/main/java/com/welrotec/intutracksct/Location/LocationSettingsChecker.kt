/*
 * Checks whether high-accuracy location settings are met for an Activity, then either reports
 * ready or asks the user to fix them. The constructor builds one settings request that every
 * checkSettings call reuses. If the GPS provider is already on, the callback runs at once and the
 * settings client is not asked. Otherwise, on RESOLUTION_REQUIRED the system dialog opens and its
 * result goes to the activity under REQUEST_CHECK_SETTINGS, and on SETTINGS_CHANGE_UNAVAILABLE a
 * toast is shown.
 */
package com.welrotec.intutracksct.Location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import android.widget.Toast

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

/**
 * Any Context is accepted here, but checkSettings casts it to Activity, so it must be one whenever
 * GPS is off.
 */
class LocationSettingsChecker(private val context: Context) {
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)
    private val settingsRequest: LocationSettingsRequest

    /**
     * onSettingsReady is called only when GPS is on or the settings check succeeds, and never on
     * failure.
     */
    interface SettingsCallback {
        fun onSettingsReady()
    }

    init {
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The interval is 10,000 ms (10 s), and the fastest interval is 2,000 ms (2 s).
            interval = 10000
            fastestInterval = 2000
        }
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        settingsRequest = builder.build()
        builder.setAlwaysShow(true)
    }

    fun checkSettings(callback: SettingsCallback) {
        // An enabled GPS provider is enough to count as ready, whatever the other settings are.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callback.onSettingsReady()
            return
        }

        val task: Task<LocationSettingsResponse> = settingsClient.checkLocationSettings(settingsRequest)

        // Activity-scoped listeners are removed when the activity stops, so a result that arrives
        // after that is dropped.
        task.addOnSuccessListener(context as Activity, SettingsSuccessCallback<Any>(callback))
            .addOnFailureListener(context as Activity, object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // Status codes other than the two below are ignored, and the caller gets no
                    // callback.
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            // The user's choice comes back in the activity's onActivityResult with
                            // code 2001, and this class does not call the callback for it.
                            try {
                                (e as ResolvableApiException).startResolutionForResult(context as Activity, REQUEST_CHECK_SETTINGS)
                            } catch (e2: IntentSender.SendIntentException) {
                                Log.i("GPS", "PendingIntent unable to execute request.")
                            }
                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings."
                            Log.e("GPS", errorMessage)
                            Toast.makeText(
                                context,
                                errorMessage, Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            })
    }

    /**
     * The type parameter lets it serve as the Task's OnSuccessListener, and a null callback turns
     * success into a no-op.
     */
    private class SettingsSuccessCallback<TResult>(private val callback: SettingsCallback?) : OnSuccessListener<TResult> {
        override fun onSuccess(o: TResult?) {
            notifySuccess()
        }

        private fun notifySuccess() {
            if (callback != null) {
                callback.onSettingsReady()
            }
        }
    }

    companion object {
        /**
         * Activities compare this against the request code of the resolution result.
         */
        const val REQUEST_CHECK_SETTINGS = 2001
    }
}
