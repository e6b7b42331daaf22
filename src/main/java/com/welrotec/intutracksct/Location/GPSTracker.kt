/*
 * Runs a foreground service that asks the fused location provider for updates and uploads each fix
 * with the stored trip id. The priority comes from the start intent's action, or from which
 * providers are on when the system reports a provider change. onCreate must run first: it
 * registers the provider receiver, gets the upload client and the fused client, and builds the
 * single location callback. Each request path removes that callback's registration, runs a
 * location settings check, and starts updates only if the check succeeds. A resolvable settings
 * failure is stored in the companion and announced by a local "ACTION_RESOLUTION" broadcast, and
 * the "IS_SERVICE_RUNNING_" preference tracks whether tracking is on.
 */
package com.welrotec.intutracksct.Location

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.LocationUpdate.LocationUpdateGPSResquest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.prefs.Preferences

class GPSTracker : Service() {

    /**
     * Returning null means the service can only be started with intents, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * These fields are set in onCreate, and later methods use !! on them, so no request or stop
     * path may run before onCreate.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * requestLocationWithPriority replaces this on every call, and the settings success listener
     * reads the field when the check finishes, not when the check was started.
     */
    lateinit var locationRequest: LocationRequest
    private var locationCallback: LocationCallback? = null

    private var uploader: APIUtility? = null

    override fun onCreate() {
        super.onCreate()

        // The receiver is registered before any request so that later provider toggles lead to
        // restartTracking, and it is unregistered in onDestroy.
        registerReceiver(
            providerReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )

        // This sets the flag to true each time the service is created, whether or not a fix is
        // ever received.
        Preferences.savePref(
            applicationContext,
            "FIRST_TRACK_COMPLETE_",
            true
        )

        uploader = IntuApplication.getApiClient()
        locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_NO_POWER
        }

        // The callback is built before any request can run, so the locationCallback!! uses in the
        // request, restart and stop paths find it set.
        initLocationCallback()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onStartCommand(intent: Intent, flag: Int, startId: Int): Int {
        val action: String? = intent.action
        // The notification is posted for every start, including ACTION_STOP, before the action is
        // handled; an unknown or null action only posts the notification.
        startForegroundNotification()

        when (action) {
            "ACTION_STOP" -> {
                stopTracking()
            }
            "ACTION_GPS" -> {
                Log.d("GPSTracker", "GPS Request Received")
                requestLocationWithPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            }
            "ACTION_NETWORK" -> {
                Log.d("GPSTracker", "Network Request Received")
                requestLocationWithPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            }
            "ACTION_POWER_SAVE" -> {
                Log.d("GPSTracker", "Power save Request Received")
                requestLocationWithPriority(LocationRequest.PRIORITY_LOW_POWER)
            }
        }

        // If the process is killed after this returns, the system restarts the service and
        // redelivers the last intent, so the same action is handled again.
        return Service.START_REDELIVER_INTENT
    }

    /**
     * This replaces any active request with one at the given priority, but only after an
     * asynchronous settings check passes.
     */
    private fun requestLocationWithPriority(priority: Int) {
        // Clears any earlier callback registration first so only one request is active.
        fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        Log.d("GPSTracker", "New Location requested")
        locationRequest = LocationRequest.create()
        locationRequest.apply {
            // 20 * 1000 * 60 = 1,200,000 ms, a 20-minute interval; the fastest interval below is
            // 900,000 ms, or 15 minutes.
            interval = 20 * 1000 * 60L
            fastestInterval = 15 * 1000 * 60L
            setPriority(priority)
        }

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        // The check's result arrives later through the listeners, so updates start only in
        // onSuccess.
        val task = LocationServices.getSettingsClient(applicationContext).checkLocationSettings(builder.build())
        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(response: LocationSettingsResponse?) {
                Log.d("GPSTracker", "New Location request Created")
                startLocationUpdates(locationRequest)
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                Log.d("GPSTracker", "New Location request Failed : ${e.message}")
                // A resolvable failure means the user can fix the settings, so it is kept and
                // broadcast locally; any other failure clears the stored exception, and no updates
                // start.
                if (e is ResolvableApiException) {
                    setLastException(e)
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcast(Intent("ACTION_RESOLUTION"))
                } else setLastException(null)
            }
        })

        // The flag is set as soon as the check is issued, before its result is known.
        Preferences.savePref(
            applicationContext,
            "IS_SERVICE_RUNNING_", true
        )
    }

    /**
     * No runtime permission check is made here, and the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates(mLocationRequest: LocationRequest?) {
        // With a null Looper the client delivers results on the calling thread's looper, which
        // here is the thread that runs the task's success listener.
        fusedLocationClient!!.requestLocationUpdates(mLocationRequest!!, locationCallback!!, null)
    }

    private fun initLocationCallback() {
        // The null check keeps one callback instance, so removeLocationUpdates with that same
        // object cancels any earlier registration.
        if (locationCallback == null)
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    super.onLocationResult(locationResult)
                    // The list holds latitude first and then longitude, for example [52.5, 13.4].
                    val latLong = ArrayList<Double>()
                    latLong.add(locationResult.lastLocation!!.latitude)
                    latLong.add(locationResult.lastLocation!!.longitude)

                    // TRIP_ID is read when each fix arrives, so a changed trip id applies from the
                    // next fix on; the time is the fix's epoch time in milliseconds.
                    sendLocationUpdate(
                        LocationUpdateGPSResquest(
                            Preferences.getPrefs(
                                applicationContext,
                                "TRIP_ID"
                            ),
                            latLong,
                            locationResult.lastLocation!!.time
                        )
                    )
                }
            }
    }

    /**
     * Each upload gets a new LocationUploadCallback, and the server's reply is only logged.
     */
    fun sendLocationUpdate(resquest: LocationUpdateGPSResquest) {
        uploader!!.updateLocationGps(
            applicationContext,
            resquest,
            LocationUploadCallback()
        )
    }


    /**
     * Updates are removed first, then stopForeground(true) takes down the notification, the
     * running flag is cleared, and the service stops itself.
     */
    private fun stopTracking() {

        fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        stopForeground(true)

        Preferences.savePref(applicationContext, "IS_SERVICE_RUNNING_", false)
        stopSelf()
    }

    /**
     * The receiver is unregistered before stopTracking so that a late provider change cannot
     * restart tracking while the service is shutting down.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(providerReceiver)
        stopTracking()
    }

    /**
     * Registered with the service's own context, so it hears the system's provider changes.
     */
    private val providerReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        // Turning a provider on and turning one off both lead to a full restart, with the priority
        // chosen again.
        override fun onReceive(context: Context, intent: Intent) {
            restartTracking()
        }
    }
    

    /**
     * This is called on every onStartCommand; the channel is created first because the builder
     * names channel "11".
     */
    private fun startForegroundNotification() {
        createNotificationChannel()
        // Using the same id on every call makes startForeground replace the earlier notification
        // rather than add another.
        val ONGOING_NOTIFICATION_ID = 112233

        val builder =
            NotificationCompat.Builder(applicationContext, "11")
        val notification = builder.setOngoing(true)
            .setContentTitle("Trip Started")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSmallIcon(R.drawable.c_logo)
            .setVibrate(longArrayOf(0L))
            .build()

        // An explicit intent, so a tap opens the dashboard and no other app can fill it in.
        val appIntent = Intent(applicationContext, DashboardActivity::class.java)
        // SINGLE_TOP with CLEAR_TOP reuses a dashboard already in the task and finishes any
        // activities above it.
        appIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // FLAG_IMMUTABLE stops the receiver from changing the intent's contents, and Android 12
        // and later require either this flag or FLAG_MUTABLE.
        val intent = PendingIntent.getActivity(
            applicationContext,
            1106, appIntent, PendingIntent.FLAG_IMMUTABLE
        )
        // The tap intent is set on the notification after build, because the builder was never
        // given one.
        notification.contentIntent = intent

        startForeground(ONGOING_NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the channel's importance governs how the notification behaves,
            // not the builder's PRIORITY_DEFAULT.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel("11", "LOCATION", importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility =
                Notification.VISIBILITY_PUBLIC
            val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on every start is harmless.
            manager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * The priority follows the providers: GPS on gives high accuracy, network alone gives balanced
     * power, and neither gives low power.
     */
    fun restartTracking() {
        fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network_enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (gps_enabled) {
            requestLocationWithPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            Log.d("GPSTracker", "GPS Request Received")
        } else if (network_enable) {
            requestLocationWithPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            Log.d("GPSTracker", "Network Request Received")
        } else {
            requestLocationWithPriority(LocationRequest.PRIORITY_LOW_POWER)
            Log.d("GPSTracker", "Power save Request Received")
        }

        Preferences.savePref(
            applicationContext, "IS_SERVICE_RUNNING_",
            true
        )
    }

    /**
     * The companion's state belongs to the process, not to one service instance.
     */
    companion object {

        // Last settings failure that can be resolved by the user, or null
        private var lastException: Exception? = null

        /**
         * The settings failure listener calls this with the resolvable exception, or with null on
         * any other failure.
         */
        fun setLastException(lastException: Exception?) {
            this.lastException = lastException
        }
    }

    /**
     * As a nested class rather than an inner one, it holds no reference to the service and only
     * logs the server's message.
     */
    class LocationUploadCallback : APIUtility.ResponseListener<BaseResponse> {

        override fun onResult(response: BaseResponse?) {
            logResponse(response)
        }

        private fun logResponse(response: BaseResponse?) {
            Log.d("GPSTracker", response!!.message)
        }
    }

}
