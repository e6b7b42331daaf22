/*
 * Tests the notification features end to end under Robolectric. It covers the notification centre
 * and settings screens reached from a signed-in DashboardActivity, and data messages fed straight
 * into IntuFCMService.onMessageReceived. Screens are opened by clicking their icon and building
 * the activity from the intent that the click started. Their RecyclerView rows are then read back
 * as short strings for comparison. Pushed notifications are looked up by id in the shadow
 * NotificationManager, their tap intents are read from the shadow PendingIntent, and the backend's
 * recorded requests show which calls each screen made.
 */
package com.welrotec.intutracksct

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.Notification.DataPayload
import com.welrotec.intutracksct.FCM.IntuFCMService
import com.welrotec.intutracksct.UI.Activities.ChatActivity
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.LoginActivity
import com.welrotec.intutracksct.UI.Activities.NotificationCenterActivity
import com.welrotec.intutracksct.UI.Activities.NotificationSettingsActivity
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.UI.adapters.NotificationAdapter
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StandIn.restart()
    }

    /**
     * The activities started from from are scanned in order until one targets type; the sequence
     * ends at the first null, so first throws if the click started no such activity. That activity
     * is then built with the same intent, so the click's extras reach the new screen.
     */
    private fun <T : Activity> open(from: Activity, viewId: Int, type: Class<T>): T {
        from.findViewById<View>(viewId).performClick()
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun items(activity: Activity, listId: Int) = StandIn.rows(activity.findViewById(listId))

    /** Notification rows as "title|body|action". */
    private fun notifications(centre: Activity) = items(centre, R.id.rv_notifications).map {
        // Each row yields its title, body and action button text joined with |, so all three views
        // must exist in every row.
        listOf(R.id.tv_msg_title, R.id.tv_msg_body, R.id.btn_action).joinToString("|") { id -> it.findViewById<TextView>(id).text }
    }

    private fun switches(settings: Activity) = items(settings, R.id.rv_notification_settings).map {
        // One string per settings row in the form category=checked, for example Consent=true.
        it.findViewById<TextView>(R.id.tv_not_sett_category).text.toString() + "=" + it.findViewById<Switch>(R.id.aswitch).isChecked
    }

    /**
     * The centre is reached as a user would reach it: sign in, land on the dashboard, then click
     * iv_notification.
     */
    private fun centre() = open(StandIn.signIn(DashboardActivity::class.java).get(), R.id.iv_notification, NotificationCenterActivity::class.java)

    private fun settings(): NotificationSettingsActivity {
        val settings = open(centre(), R.id.iv_notification_settings, NotificationSettingsActivity::class.java)
        // The settings list fills in asynchronously, and three rows means all categories have
        // arrived; every caller relies on this before touching a switch.
        StandIn.await { switches(settings).size == 3 }
        return settings
    }

    /**
     * Back must raise a Save Changes? AlertDialog, and button is BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. The main looper is idled before the dialog is read and after the click, so
     * posted work such as showing the dialog or finishing has run.
     */
    private fun answerSaveChanges(settings: NotificationSettingsActivity, button: Int) {
        settings.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Save Changes?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theIconOpensTheCentreWithConsentAndDelayTabs() {
        val centre = centre()
        StandIn.await { notifications(centre).isNotEmpty() }
        // The centre opens on tab 0, which lists a single consent entry for this account.
        assertEquals(listOf("Consent pending|9800000005 has not allowed tracking yet|Consent"), notifications(centre))

        // Selecting tab 1 reloads the list; the wait keys on the first row's title, so it ends
        // only once Delay rows have replaced the Consent ones.
        centre.tabLayout.getTabAt(1)!!.select()
        StandIn.await { notifications(centre).first().startsWith("Delay") }
        assertEquals(listOf("Delay of more than 12 hours|MH12AB1234 has not been tracked for more than 12 hours|Call"), notifications(centre))
        // The Delay row's Call button must start ACTION_DIAL with a tel: URI for the trip's phone.
        items(centre, R.id.rv_notifications)[0].findViewById<Button>(R.id.btn_action).performClick()
        val dial = shadowOf(centre).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL + " tel:9800000001", dial.action + " " + dial.data)

        centre.tabLayout.getTabAt(0)!!.select()
        StandIn.await { notifications(centre).first().startsWith("Consent") }
        // The consent button's outcome is checked through the text of the alert that follows.
        items(centre, R.id.rv_notifications)[0].findViewById<Button>(R.id.btn_action).performClick()
        StandIn.alert("Consent for 9800000005 is allowed")
        // distinct() collapses repeated loads of a tab, so this checks that each tab asked for its
        // own type, in first-seen order: consent, then delay.
        assertEquals(listOf("type=CONSENT_PENDING", "type=DELAY_GT_12_HRS"),
            backend.requests().filter { it.path() == "/v1/notifications/get" }.map { it.query() }.distinct())

        // A payload without details shows no time and no action.
        val list = centre.findViewById<RecyclerView>(R.id.rv_notifications)
        // An adapter is swapped in directly with a DataPayload holding only a title and a body,
        // which exercises the adapter on a payload without config or details.
        list.adapter = NotificationAdapter(centre, arrayListOf(Gson().fromJson("{\"title\":\"Note\",\"body\":\"No trip\"}", DataPayload::class.java)))
        val row = StandIn.rows(list).single()
        // Without details, the time text stays empty and the action button is View.GONE instead of
        // failing.
        assertEquals("", row.findViewById<TextView>(R.id.tv_msg_time).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_action).visibility)
    }

    @Test
    fun theGearOpensSettingsThatAreSavedOnBack() {
        val settings = settings()
        val all = settings.findViewById<Switch>(R.id.all_switch)
        // These are the backend's initial values: two categories on and Trip end off, so the
        // master all_switch starts unchecked.
        assertEquals(listOf("Consent=true", "Delay=true", "Trip end=false"), switches(settings))
        assertFalse(all.isChecked)

        // The master switch is clicked while marked pressed, as a real touch would leave it;
        // turning it on switches every row on, Trip end included.
        all.isPressed = true
        all.performClick()
        all.isPressed = false
        assertEquals(listOf("Consent=true", "Delay=true", "Trip end=true"), switches(settings))
        // Switching Delay off by hand clears the master switch again, since not every row is on
        // any more.
        items(settings, R.id.rv_notification_settings)[1].findViewById<Switch>(R.id.aswitch).performClick()
        assertFalse(all.isChecked)

        // Yes finishes the screen and POSTs the full list of categories.
        answerSaveChanges(settings, DialogInterface.BUTTON_POSITIVE)
        StandIn.await { settings.isFinishing }
        // description fields are stripped before the comparison, so only each category's title and
        // value are checked, in row order.
        assertEquals(JsonParser.parseString("[{\"title\":\"Consent\",\"value\":true},{\"title\":\"Delay\",\"value\":false},{\"title\":\"Trip end\",\"value\":true}]"),
            JsonParser.parseString(backend.requests().last().body()).asJsonArray.onEach { it.asJsonObject.remove("description") })
        assertEquals("POST /v1/notifications", backend.requests().last().let { it.method() + " " + it.path() })
        // A fresh settings screen, reached through a new centre, must read back the saved values.
        assertEquals(listOf("Consent=true", "Delay=false", "Trip end=true"), switches(settings()))
    }

    @Test
    fun answeringNoLeavesWithoutSaving() {
        val settings = settings()
        // Consent is toggled so there is an unsaved change for No to discard.
        items(settings, R.id.rv_notification_settings)[0].findViewById<Switch>(R.id.aswitch).performClick()
        answerSaveChanges(settings, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(settings.isFinishing)
        // No finishes without any POST to /v1/notifications, and a reload shows the original
        // values.
        assertTrue(backend.requests().none { it.method() == "POST" && it.path() == "/v1/notifications" })
        assertEquals(listOf("Consent=true", "Delay=true", "Trip end=false"), switches(settings()))

        // With no settings loaded (the backend is gone), the master switch changes nothing and Yes just leaves.
        val centre = centre()
        // The backend is stopped after the centre opens but before settings does, so the settings
        // load fails with the generic alert and the list stays empty.
        backend.stop()
        val unloaded = open(centre, R.id.iv_notification_settings, NotificationSettingsActivity::class.java)
        StandIn.alert("Something went wrong. Please try again.")
        val all = unloaded.findViewById<Switch>(R.id.all_switch)
        all.isPressed = true
        all.performClick()
        answerSaveChanges(unloaded, DialogInterface.BUTTON_POSITIVE)
        assertTrue(unloaded.isFinishing)
    }

    /** A data message as the host delivers it to the push service: its payload JSON under "message". */
    private fun push(type: Int, id: Int, vararg actions: String, tripId: String = "trip-1") {
        // Each action string becomes a label/value pair with a lowercased label, and id goes into
        // config.notification_id, which is the id the notification is posted under; types 0 to 3
        // are each used below.
        val payload = JsonObject().apply {
            addProperty("title", "Trip MH12AB1234"); addProperty("body", "Reached Lonavala"); addProperty("tripId", tripId)
            add("config", JsonObject().apply {
                addProperty("type", type); addProperty("notification_id", id); addProperty("category", "status")
                add("action", JsonArray().apply { actions.forEach { a -> add(JsonObject().apply { addProperty("label", a.lowercase()); addProperty("value", a) }) } })
            })
            add("details", JsonObject().apply {
                addProperty("src", "Pune"); addProperty("dest", "Mumbai"); addProperty("vehicle", "MH12AB1234")
                addProperty("date", "1700000000000"); addProperty("phone", "9800000001")
            })
        }
        // A service is built and created for each push, then handed a RemoteMessage whose only
        // data entry is message.
        Robolectric.buildService(IntuFCMService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", payload.toString()).build())
    }

    /**
     * Returns null when nothing was posted under that id.
     */
    private fun posted(id: Int) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).getNotification(id)

    /**
     * The Intent that tapping the notification would fire, read from the shadow of its content
     * PendingIntent.
     */
    private fun tap(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    /**
     * RemoteViews are applied into a throwaway FrameLayout so the texts of the custom notification
     * layout can be read by view id.
     */
    private fun texts(views: RemoteViews, vararg ids: Int): List<String> {
        val context = RuntimeEnvironment.getApplication()
        val view = views.apply(context, FrameLayout(context))
        return ids.map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun aSimpleMessagePostsItsNotificationWhoseTapOpensTheChat() {
        StandIn.signIn(DashboardActivity::class.java).get()
        push(0, 41, "ACTION_CHAT", tripId = "ticket-2")
        // A simple message is posted twice, under its own id 41 and under id 1234, and both copies
        // must carry the same title, text and chat target.
        for (notification in listOf(posted(41), posted(1234))) {
            assertEquals("Trip MH12AB1234", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("Reached Lonavala", notification.extras.getString(Notification.EXTRA_TEXT))
            assertEquals(ChatActivity::class.java.name, tap(notification).component!!.className)
        }
        // Opening the chat from the tap must request the chat with the push's tripId as ticket_id.
        Robolectric.buildActivity(ChatActivity::class.java, tap(posted(41))).setup()
        StandIn.await { backend.requests().any { it.path() == "/v1/support/tickets/chat" && it.query() == "ticket_id=ticket-2" } }

        // A consent push asks for the driver's consent and posts a notification that opens the dashboard.
        push(0, 47, "ACTION_CONSENT")
        // The tap opens the dashboard, and the consent request body carries the phone from the
        // push details.
        assertEquals(DashboardActivity::class.java.name, tap(posted(47)).component!!.className)
        StandIn.await { backend.requests().any { it.path() == "/v1/consents" && it.body().contains("9800000001") } }
    }

    @Test
    fun expandedAndActionMessagesShowTheTripAndOpenWhatTheirActionsName() {
        StandIn.signIn(DashboardActivity::class.java).get()
        push(1, 42, "ACTION_DETAILS")
        val expanded = posted(42)
        // contentView is the collapsed layout with title and body; bigContentView adds source,
        // destination and vehicle from details.
        assertEquals(listOf("Trip MH12AB1234", "Reached Lonavala"), texts(expanded.contentView, R.id.tv_not_title, R.id.tv_not_body))
        assertEquals(listOf("Pune", "Mumbai", "MH12AB1234"), texts(expanded.bigContentView, R.id.tv_not_src, R.id.tv_not_dest, R.id.tv_not_vehicle))
        // The tap carries a Serializable TripDetailWrapper under trip, holding the push's tripId,
        // isFetchData true and the notification id, so TripDetailsActivity loads the trip itself.
        val trip = tap(expanded).getSerializableExtra("trip") as TripDetailWrapper
        assertEquals(TripDetailsActivity::class.java.name, tap(expanded).component!!.className)
        assertEquals(listOf("trip-1", "true", "42"), listOf(trip.tripId, trip.isFetchData.toString(), trip.notification_id.toString()))
        Robolectric.buildActivity(TripDetailsActivity::class.java, tap(expanded)).setup()
        StandIn.await { backend.requests().any { it.path() == "/v1/trips/single_trip/trip-1" } }
        // A second trip's push opens its own trip.
        push(1, 46, "ACTION_DETAILS", tripId = "trip-2")
        assertEquals("trip-2", (tap(posted(46)).getSerializableExtra("trip") as TripDetailWrapper).tripId)

        push(2, 43, "ACTION_OPEN", "ACTION_CALL")
        val action = posted(43)
        // tv_not_action shows action_call, the lowercased label of ACTION_CALL, and the tap still
        // goes to the dashboard.
        assertEquals(listOf("action_call"), texts(action.bigContentView, R.id.tv_not_action))
        assertEquals(DashboardActivity::class.java.name, tap(action).component!!.className)
    }

    @Test
    fun messagesReachOnlyASignedInUserAndTypeThreeSignsOut() {
        // Before any sign-in a push posts nothing.
        push(0, 44, "ACTION_CALL")
        assertNull(posted(44))

        val dashboard = StandIn.signIn(DashboardActivity::class.java).get()
        push(0, 44, "ACTION_CALL")
        // Once signed in, tapping a simple message whose action is ACTION_CALL dials the phone
        // from its details.
        assertEquals(Intent.ACTION_DIAL + " tel:9800000001", tap(posted(44)).let { it.action + " " + it.data })

        // Type 3 posts no notification; after the main looper runs, the dashboard has started
        // LoginActivity and IS_LOGIN is false.
        push(3, 45)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(posted(45))
        assertTrue(generateSequence { shadowOf(dashboard).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
        assertFalse(Preferences.getBoolean(dashboard, "IS_LOGIN"))
    }
}
