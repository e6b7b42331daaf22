package com.welrotec.intutracksct

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welrotec.intutracksct.Bean.Login.User
import com.welrotec.intutracksct.Location.GPSTracker
import com.welrotec.intutracksct.Location.LocationSettingsChecker
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.prefs.Preferences
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** SIM-tracking consents (the dashboard's Consent section) and GPS tracking of a trip started from Trips. */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private lateinit var backend: Backend
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        backend = StandIn.restart()
        dashboard = StandIn.signIn(DashboardActivity::class.java).get()
    }

    /** Consent rows as the list shows them: number, status. */
    private fun rows(): List<String> {
        // The list is null until the Consent section shows; returning no rows then lets the size
        // waits keep polling.
        val list = dashboard.findViewById<RecyclerView>(R.id.consent_recyclerview) ?: return emptyList()
        return StandIn.rows(list).map { Dashboard.text(it, R.id.tv_phone) + " " + Dashboard.text(it, R.id.tv_status) }
    }

    private fun openConsents() {
        StandIn.rows(dashboard.findViewById(R.id.rv_nav)).first { Dashboard.text(it, R.id.tv_nav_label_1) == "Consent" }.performClick()
        StandIn.await { rows().size == 3 }
    }

    /**
     * Compares bodies as parsed JSON, so key order and spacing do not matter.
     */
    private fun json(text: String) = JsonParser.parseString(text)

    private fun ask(phone: String) {
        dashboard.findViewById<EditText>(R.id.et_phone).setText(phone)
        dashboard.findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun consentSectionListsSearchesAndAsksForANumber() {
        openConsents()
        assertEquals(listOf("9800000001 allowed", "9800000005 PENDING", "9811111111 DENIED"), rows())

        dashboard.findViewById<EditText>(R.id.et_search).setText("98000")
        // The prefix 98000 matches two of the three numbers.
        StandIn.await { rows().size == 2 }

        ask("9800000003")
        StandIn.await { rows().size == 4 }
        // The asked number is added as the fourth row, with status PENDING.
        assertEquals("9800000003 PENDING", rows()[3])
        assertEquals("", dashboard.findViewById<EditText>(R.id.et_phone).text.toString())
        assertEquals("Ask the driver to reply Y to the consent SMS", Dashboard.text(StandIn.rows(dashboard.findViewById(R.id.consent_recyclerview))[3], R.id.tv_suggestion))
        val request = backend.requests().last()
        assertEquals("POST /v1/consents", request.method() + " " + request.path())
        // A plain ask sends show_list true and a null loc.
        assertEquals(json("{\"tel\":\"9800000003\",\"show_list\":true,\"loc\":null}"), json(request.body()))
    }

    @Test
    fun refreshingARowPicksUpTheSubscribersReply() {
        openConsents()
        // Refreshed while a search shows it, the row keeps its new status once the search is cleared.
        dashboard.findViewById<EditText>(R.id.et_search).setText("98000")
        StandIn.await { rows().size == 2 }
        val list = dashboard.findViewById<RecyclerView>(R.id.consent_recyclerview)
        // Child 1 of the searched list is 9800000005, the pending number.
        list.getChildAt(1).findViewById<View>(R.id.refresh).performClick()
        StandIn.await { rows()[1] == "9800000005 allowed" }
        val status = list.getChildAt(1).findViewById<TextView>(R.id.tv_status)
        // An allowed status is shown in the green colour.
        assertEquals(dashboard.getColor(R.color.green), status.currentTextColor)
        // A refresh sends show_list false and an empty loc array.
        assertEquals(json("{\"tel\":\"9800000005\",\"show_list\":false,\"loc\":[]}"), json(backend.requests().last().body()))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.tv_suggestion).visibility)
        dashboard.findViewById<EditText>(R.id.et_search).setText("")
        StandIn.await { rows().size == 3 }
        assertEquals("9800000005 allowed", rows()[1])
    }

    @Test
    fun anInvalidNumberIsRefused() {
        openConsents()
        val sent = backend.requests().size
        // 98000 has only five digits: the field shows an error and the unchanged request count
        // proves nothing was sent.
        ask("98000")
        assertEquals("Enter a Mobile Number", dashboard.findViewById<EditText>(R.id.et_phone).error)
        assertEquals(sent, backend.requests().size)
    }

    @Test
    fun withLocationOnConsentAFixIsTakenFirst() {
        // Turns location_on_consent on by editing the saved user's JSON and saving it back, so
        // asking needs a location fix.
        val user = Gson().toJson(Preferences.loadUser(dashboard)).replace("\"location_on_consent\":false", "\"location_on_consent\":true")
        Preferences.save(dashboard, Gson().fromJson(user, User::class.java))
        openConsents()
        val locations = shadowOf(dashboard.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        ask("9800000004")
        // Without the fine-location permission, the ask stops at a toast.
        assertEquals("Please enable location Permissions", ShadowToast.getTextOfLatestToast())

        shadowOf(dashboard.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        ask("9800000004")
        // With permission but both providers off, an alert asks to turn on GPS.
        StandIn.alert("Please enable GPS and try again")

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        ask("9800000004")
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.85 })
        StandIn.await { rows().size == 4 }
        // With GPS on, the simulated fix goes out as loc [latitude, longitude].
        assertEquals(json("{\"tel\":\"9800000004\",\"show_list\":true,\"loc\":[18.52,73.85]}"), json(backend.requests().last().body()))

        // Leaving the section while a fix is awaited closes its dialog and drops the request: a later fix sends nothing.
        ask("9800000006")
        // The latest dialog is the one shown while waiting for a fix.
        val waiting = ShadowDialog.getLatestDialog()
        assertTrue(waiting.isShowing)
        dashboard.tapNavEntry("Trips")
        assertFalse(waiting.isShowing)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.53; longitude = 73.86 })
        shadowOf(Looper.getMainLooper()).idle()
        // No request body ever contained the abandoned number.
        assertTrue(backend.requests().none { "9800000006" in it.body() })
    }

    private fun tripButton(vehicle: String, label: String) {
        var button: Button? = null
        // Polls for the Trips row of that vehicle whose button shows the label; the same button
        // reads Start before a trip and Stop during one.
        StandIn.await {
            val list = dashboard.findViewById<RecyclerView>(R.id.trips_recyclerview)
            button = list?.let { StandIn.rows(it) }?.firstOrNull { Dashboard.text(it, R.id.tv_truck) == vehicle }
                ?.findViewById<Button>(R.id.btn_start)?.takeIf { it.text == label }
            button != null
        }
        button!!.performClick()
        // Confirms the last alert still showing, which the button opened.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The fused location client reaches no Play services here: a fix goes to the callback the tracker gave it. */
    private fun deliver(tracker: GPSTracker, location: Location) {
        // Reads the tracker's private locationCallback field by reflection, so the test can call
        // it directly.
        val callback = GPSTracker::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }.get(tracker)
        (callback as LocationCallback).onLocationResult(LocationResult.create(listOf(location)))
    }

    @Test
    fun aStartedTripIsTrackedUntilItEnds() {
        tripButton("MH14CD5678", "Start")
        StandIn.alert("Trip of MH14CD5678 started")
        // The started trip's id is saved in preferences, and the tracker sends it as tripId.
        assertEquals("trip-2", Preferences.getString(dashboard, "TRIP_ID"))
        val start = shadowOf(dashboard).nextStartedService
        assertEquals("ACTION_GPS", start.action)
        // Robolectric only records started services, so the service is built from the recorded
        // intent and given a first start command.
        val service = Robolectric.buildService(GPSTracker::class.java, start).create().startCommand(0, 1)
        // Its ongoing notification opens the dashboard, by name and with an intent no other app can change.
        val tap = shadowOf(shadowOf(service.get()).lastForegroundNotification.contentIntent)
        assertEquals(DashboardActivity::class.java.name, tap.savedIntent.component!!.className)
        assertTrue(tap.isImmutable)

        // time is in epoch milliseconds and is sent unchanged.
        deliver(service.get(), Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.99; longitude = 73.79; time = 1700009999000 })
        StandIn.await { backend.requests().any { it.path() == "/v1/status/manual_update_loc" } }
        assertEquals(json("{\"tripId\":\"trip-2\",\"loc\":[19.99,73.79],\"time\":1700009999000}"),
            json(backend.requests().last { it.path() == "/v1/status/manual_update_loc" }.body()))
        // The GPSTracker log shows the upload finished for this vehicle.
        StandIn.await { uploaded().contains("Location updated for MH14CD5678") }
        assertTrue(Preferences.getBoolean(dashboard, "IS_SERVICE_RUNNING_"))
        // Turning a location provider off makes the system tell the tracker, which asks again; it keeps running.
        val requests = uploaded().count { it == "New Location requested" }
        shadowOf(dashboard.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(requests + 1, uploaded().count { it == "New Location requested" })
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        tripButton("MH14CD5678", "Stop")
        StandIn.alert("Trip of MH14CD5678 ended")
        val stop = shadowOf(dashboard).nextStartedService
        assertEquals("ACTION_STOP", stop.action)
        // The same service instance gets the stop intent as its second start command.
        service.withIntent(stop).startCommand(0, 2)
        // After the stop, the running flag is cleared.
        assertFalse(Preferences.getBoolean(dashboard, "IS_SERVICE_RUNNING_"))
    }

    /**
     * Messages logged under the GPSTracker tag, in order.
     */
    private fun uploaded() = ShadowLog.getLogsForTag("GPSTracker").map { it.msg }

    @Test
    fun trackingWaitsForGpsUntilTheSettingsDialogTurnsItOn() {
        val locations = shadowOf(dashboard.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        tripButton("MH14CD5678", "Start")
        StandIn.alert("Trip of MH14CD5678 started")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Even after five seconds with GPS off, no tracking service has started.
        assertNull(shadowOf(dashboard).nextStartedService)

        // Acts as if the location settings dialog returned OK; only then is the tracking service
        // started.
        shadowOf(dashboard).callOnActivityResult(LocationSettingsChecker.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null)
        assertEquals("ACTION_GPS", shadowOf(dashboard).nextStartedService.action)
    }
}
