/*
 * Receives Firebase Cloud Messaging pushes for a logged-in user and turns each one into a
 * notification or a forced logout. onMessageReceived parses the "message" data entry with Gson
 * into a DataPayload and, only when the IS_LOGIN preference is true, passes it to handlePayload,
 * which picks a path by config.type. The three show methods fill a NotificationCompat builder,
 * using custom RemoteViews for the expanded and action types, make sure the channel exists on Oreo
 * and above, and post under the payload's notification_id. buildPendingIntent maps each action
 * value to the Intent that a tap opens.
 */
package com.welrotec.intutracksct.FCM

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.Notification.DataPayload
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.ChatActivity
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

class IntuFCMService : FirebaseMessagingService() {
    //tag for debug logs
    companion object {
        private var TAG = "FCMALIENSERVICE"
    }
    /**
     * Reassigned at the start of every onMessageReceived, so it is set before handlePayload can
     * reach requestConsent; it stays null until the first message arrives.
     */
    private var consentApi: APIUtility? = null
    /**
     * Only logs the new token; nothing in this class sends it anywhere.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        consentApi = IntuApplication.getApiClient()
        // Pushes with an empty data map are ignored here.
        if (remoteMessage.data.size > 0) {
            Log.d(TAG, "Received Data: " + remoteMessage.data.toString())
            // The whole payload is a JSON string under the "message" key; it is parsed even when
            // the user is logged out, but it is only used after the login check below.
            var data =
                Gson().fromJson<DataPayload>(
                    remoteMessage.data.get("message"),
                    object : TypeToken<DataPayload>() {}.type
                )
            Log.d(TAG, "Parsed Data: " + Gson().toJson(data))
            // Any exception during handling is caught and logged, so one bad push does not crash
            // the service. An example is a payload whose action list is shorter than the show
            // method reads.
            try {
                if (Preferences.getBoolean(applicationContext, "IS_LOGIN")) {
                    handlePayload(data)
                }
            }catch (e:Exception){
                Log.d(TAG,e.message)
            }

        }
    }

    private fun handlePayload(data:DataPayload){
        // getAnalytics is asserted non-null; if it is null, the exception lands in the catch of
        // onMessageReceived and nothing is posted.
        IntuApplication.getAnalytics()!!.logEvent("fcm_received",null)
        var config = data.config
        // Types 0 to 2 post a notification. Type 3 posts nothing and broadcasts FORCE_LOGOUT
        // through LocalBroadcastManager, so only receivers in this process get it. Any other type
        // is dropped silently.
        when(config.type){
            0 /* SIMPLE */-> {
                showSimpleNotification(data)
            }
            1 /* EXPANDED */ -> {
                showExpandedNotification(data)
            }
            2 /* ACTION */ -> {
                showActionNotification(data)
            }
            3-> {
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("FORCE_LOGOUT"))
            }
        }
    }

    /**
     * Registers, at default importance, the channel whose id every builder here uses. On API 26+
     * creating a channel with an id that already exists does not add a second one, so calling this
     * before each notify keeps a single channel.
     */
    private fun createNotificationChannel() {

        val NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val descriptionText = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            mChannel.description = descriptionText
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(mChannel)
        }
    }

    /**
     * The collapsed view shows title and body. The expanded view adds source, destination, vehicle
     * and formatted date from details. Both the collapsed root and the notification body open
     * action[0], so the payload needs at least one action. DecoratedCustomViewStyle wraps the
     * custom views in the system header. Posting under config.notification_id means a later push
     * with the same id replaces this one.
     */
    private fun showExpandedNotification(config: DataPayload){
        val collapsed = RemoteViews(packageName, R.layout.notification_collapased)
        val expanded = RemoteViews(packageName, R.layout.notification_expanded)
        collapsed.setTextViewText(R.id.tv_not_title,config.title)
        collapsed.setTextViewText(R.id.tv_not_body,config.body)
        collapsed.setOnClickPendingIntent(R.id.root, buildPendingIntent(config.config.action[0].value, config))
        expanded.setTextViewText(R.id.tv_not_title,config.title)
        expanded.setTextViewText(R.id.tv_not_body,config.body)
        expanded.setTextViewText(R.id.tv_not_src,config.details.src)
        expanded.setTextViewText(R.id.tv_not_dest,config.details.dest)
        expanded.setTextViewText(R.id.tv_not_vehicle,config.details.vehicle)
        expanded.setTextViewText(R.id.tv_not_date, AppUtils.formatDateFromMillisString(config.details.date))
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
        notificationBuilder.setSmallIcon(R.drawable.c_logo)
        notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        notificationBuilder.setCustomContentView(collapsed)
        notificationBuilder.setCustomBigContentView(expanded)
        notificationBuilder.setCategory(config.config.category)
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        notificationBuilder.setContentIntent(buildPendingIntent(config.config.action[0].value, config))
        notificationBuilder.setAutoCancel(true)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        notificationManager.notify(config.config.notification_id, notificationBuilder.build())
    }

    /**
     * This uses the same views as the expanded type plus a button, and action[1] supplies both its
     * label and the intent it fires. Taps elsewhere open action[0], so this type needs at least
     * two actions.
     */
    private fun showActionNotification(config: DataPayload){
        val collapsed = RemoteViews(packageName, R.layout.notification_collapased)
        val expanded = RemoteViews(packageName, R.layout.notification_expanded_action)
        collapsed.setTextViewText(R.id.tv_not_title,config.title)
        collapsed.setTextViewText(R.id.tv_not_body,config.body)
        collapsed.setOnClickPendingIntent(R.id.root, buildPendingIntent(config.config.action[0].value, config))
        expanded.setTextViewText(R.id.tv_not_title,config.title)
        expanded.setTextViewText(R.id.tv_not_body,config.body)
        expanded.setTextViewText(R.id.tv_not_src,config.details.src)
        expanded.setTextViewText(R.id.tv_not_dest,config.details.dest)
        expanded.setTextViewText(R.id.tv_not_vehicle,config.details.vehicle)
        expanded.setTextViewText(R.id.tv_not_date, AppUtils.formatDateFromMillisString(config.details.date))
        expanded.setTextViewText(R.id.tv_not_action, config.config.action[1].label)
        expanded.setOnClickPendingIntent(
            R.id.btn_action,
            buildPendingIntent(config.config.action[1].value, config)
        )
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
        notificationBuilder.setSmallIcon(R.drawable.c_logo)
        notificationBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        notificationBuilder.setCustomContentView(collapsed)
        notificationBuilder.setCategory(config.config.category)
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        notificationBuilder.setCustomBigContentView(expanded)

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(buildPendingIntent(config.config.action[0].value, config))
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        notificationManager.notify(config.config.notification_id, notificationBuilder.build())
    }
    /**
     * Posts a simple notification and a big text copy of it,
     * creating the notification channel on Oreo and above
     */
    private fun showSimpleNotification(config: DataPayload) {

        // This first builder has plain title and text and is posted under the payload's own id.
        val notificationBuilder =
            NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
        notificationBuilder.setSmallIcon(R.drawable.c_logo)
        notificationBuilder.setContentTitle(config.title)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        notificationBuilder.setContentText(config.body)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(buildPendingIntent(config.config.action[0].value, config))
        notificationBuilder.setCategory(config.config.category)


        // The second copy adds BigTextStyle so long bodies can expand, and it is always posted
        // under the fixed id 1234. Pushes with ids 5 and then 6 leave notifications 5 and 6 plus
        // one 1234 showing the body of push 6.
        val simpleNotification =
            NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.c_logo)
                .setContentTitle(config.title)
                .setContentText(config.body)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            simpleNotification.setCategory(config.config.category).setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(config.body))
             simpleNotification.setContentIntent(buildPendingIntent(config.config.action[0].value, config))


        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        notificationManager.notify(
            config.config.notification_id,
            notificationBuilder.build()
        )

        notificationManager.notify(1234, simpleNotification.build())
    }

    /**
     * Turns an action value into the activity Intent a tap launches; unknown values and
     * ACTION_CONSENT both open DashboardActivity. The fcm_open event is logged on each call, so
     * once per PendingIntent built, and a single notification can build two or three.
     */
    private fun buildPendingIntent(action: String, config: DataPayload): PendingIntent {
        IntuApplication.getAnalytics()!!.logEvent("fcm_open",null)
        var intent: Intent? = null
        when (action) {
            "ACTION_CALL" -> {
                // ACTION_DIAL only fills the dialer with details.phone; the user still has to
                // place the call.
                intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${config.details.phone}"))
            }
            "ACTION_CHAT" -> {
                intent = Intent(applicationContext, ChatActivity::class.java)
                intent.putExtra("tripid", config.tripId)
            }
            "ACTION_DETAILS" -> {
                intent = Intent(applicationContext, TripDetailsActivity::class.java)
                var data = TripDetailWrapper()
                data.isFetchData = true
                data.tripId = config.tripId
                data.notification_id = config.config.notification_id
                intent.putExtra("trip", data)
            }
            "ACTION_CONSENT" -> {
                // The consent request is sent while the notification is being built, not when it
                // is tapped. Any exception from it is dropped, so the Dashboard intent is still
                // returned.
                try {
                    requestConsent(config.details.phone)
                } catch (e: Exception) {
                }
                intent = Intent(applicationContext, DashboardActivity::class.java)
            }
            else -> {
                intent = Intent(applicationContext, DashboardActivity::class.java)
            }
        }
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are finished and that instance comes forward instead of a new one being stacked.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Each push's notification id is its request code, so pushes keep their own extras, and
        // FLAG_ONE_SHOT lets each fire once.
        return PendingIntent.getActivity(this, config.config.notification_id, intent, PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * Sends the phone number in a ConsentStatusRequest through consentApi, and the listener
     * ignores the result. The !! throws if consentApi is still null, and the caller's try/catch
     * absorbs that.
     */
    private fun requestConsent(number: String) {
        consentApi!!.getConsentStatus(
            applicationContext,
            false,
            ConsentStatusRequest(number, false),
            object : APIUtility.ResponseListener<Any?> {
                override fun onResult(body: Any?) {

                }
            }
        )
    }
}
