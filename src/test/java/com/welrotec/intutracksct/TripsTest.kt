package com.welrotec.intutracksct

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Fragments.LocationFragment
import com.welrotec.intutracksct.UI.Fragments.TripsFragment
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/** Reading the dashboard: its header, and a text in a row. */
object Dashboard {
    /**
     * The header title, which the first test expects to read "Trips" once signed in.
     */
    fun header(activity: DashboardActivity) = activity.findViewById<TextView>(R.id.tv_header_title).text.toString()

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    /**
     * Set again by setUp before every test. lastRequest and sent read its recorded requests.
     */
    private lateinit var backend: Backend
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        backend = StandIn.restart()
        dashboard = StandIn.signIn(DashboardActivity::class.java).get()
    }

    /**
     * The cast throws while another fragment fills mainFrame, such as the LocationFragment opened
     * by btn_loc.
     */
    private fun trips(): TripsFragment = dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) as TripsFragment

    /** The trip rows once a load with the wanted number of rows is shown. */
    private fun rows(count: Int): List<View> {
        // The rows are captured inside the predicate through also, so the list returned is the
        // same one that satisfied it.
        var rows = emptyList<View>()
        StandIn.await {
            val list = dashboard.findViewById<RecyclerView>(R.id.trips_recyclerview)
            // Waiting for the exact count, not just a non-empty list, also waits out a search
            // filter or a reload. For example, rows(1) after typing "READY" waits until only one
            // row is left.
            list != null && list.adapter != null && StandIn.rows(list).also { rows = it }.size == count
        }
        return rows
    }

    /**
     * Usable only while both trips are listed. It throws NoSuchElementException when no row shows
     * that truck.
     */
    private fun row(vehicle: String) = rows(2).first { Dashboard.text(it, R.id.tv_truck) == vehicle }

    private fun confirm() {
        // Dismissed dialogs stay in ShadowDialog's list, so this takes the last one still showing.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Matches the whole path, so "trips/start" does not also match other trip paths. It throws
     * when no such request was made.
     */
    private fun lastRequest(path: String) = backend.requests().last { it.path() == "/v1/$path" }

    /**
     * For example, sent("trips/start", "tripId") parses the last start request's JSON body and
     * gives "trip-2".
     */
    private fun sent(path: String, field: String) = JsonParser.parseString(lastRequest(path).body()).asJsonObject.get(field).asString

    @Test
    fun theTripsListShowsSubmittedTripsAndSearchesByDeviceOrStatus() {
        assertEquals("Trips", Dashboard.header(dashboard))
        val rows = rows(2)
        assertEquals(listOf("9800000001", "9800000002"), rows.map { Dashboard.text(it, R.id.tv_device) })
        assertEquals("In transit | LOCKED", Dashboard.text(rows[0], R.id.tv_status))
        assertEquals("AIRTEL", Dashboard.text(rows[0], R.id.tv_operator))

        val search = dashboard.findViewById<EditText>(R.id.et_search)
        // "READY" matches a status, which leaves only MH14CD5678. "00001" then matches within
        // device 9800000001, which leaves MH12AB1234.
        search.setText("READY")
        assertEquals(listOf("MH14CD5678"), rows(1).map { Dashboard.text(it, R.id.tv_truck) })
        search.setText("00001")
        assertEquals(listOf("MH12AB1234"), rows(1).map { Dashboard.text(it, R.id.tv_truck) })
        search.setText("")
        rows(2)

        // The fetches are counted before the refresh so that exactly one new fetch proves
        // onRefresh reloaded the list.
        val fetches = backend.requests().count { it.path() == "/v1/trips/fetch" }
        trips().onRefresh()
        StandIn.await { backend.requests().count { it.path() == "/v1/trips/fetch" } == fetches + 1 }
        rows(2)

        // A search typed into a new list before its first trips came (the backend is gone) filters nothing and fails nothing.
        backend.stop()
        dashboard.tapNavEntry("Trips")
        dashboard.findViewById<EditText>(R.id.et_search).setText("READY")
    }

    @Test
    fun aTripStartsAndStopsAfterItsConfirmation() {
        row("MH14CD5678").findViewById<Button>(R.id.btn_start).run { assertEquals("Start", text.toString()); performClick() }
        confirm()
        // The trip starts only after the confirmation dialog's positive button. The alert text is
        // the backend's reply message.
        StandIn.alert("Trip of MH14CD5678 started")
        assertEquals("trip-2", sent("trips/start", "tripId"))
        // After the start the same button reads "Stop", and btn_loc becomes enabled.
        StandIn.await { Dashboard.text(row("MH14CD5678"), R.id.btn_start) == "Stop" }
        assertTrue(row("MH14CD5678").findViewById<View>(R.id.btn_loc).isEnabled)

        row("MH14CD5678").findViewById<View>(R.id.btn_start).performClick()
        confirm()
        StandIn.alert("Trip of MH14CD5678 ended")
        assertEquals("trip-2", sent("trips/end", "tripId"))
        // An ended trip drops out of the list, so only the other trip remains.
        assertEquals(listOf("MH12AB1234"), rows(1).map { Dashboard.text(it, R.id.tv_truck) })
    }

    @Test
    fun theLockTogglesAndTheRowCallsOrTextsTheDevice() {
        row("MH12AB1234").findViewById<Button>(R.id.btn_epod).run { assertEquals("Unlock", text.toString()); performClick() }
        StandIn.alert("Device dev-1 of MH12AB1234 unlocked")
        // The Unlock button sends state=UNLOCK for the row's device. Afterwards the button reads
        // "Lock".
        assertEquals("device_id=dev-1&state=UNLOCK", lastRequest("devices/toggle_state").query())
        StandIn.await { Dashboard.text(row("MH12AB1234"), R.id.btn_epod) == "Lock" }

        val trip = row("MH12AB1234")
        // The lock icon opens an SMS view intent to the device number with body "4321". The other
        // row hides this icon.
        trip.findViewById<View>(R.id.iv_lock).performClick()
        val sms = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("9800000001", sms.getStringExtra("address"))
        assertEquals("4321", sms.getStringExtra("sms_body"))
        assertEquals(View.GONE, row("MH14CD5678").findViewById<View>(R.id.iv_lock).visibility)

        trip.findViewById<View>(R.id.iv_call).performClick()
        val dial = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9800000001", dial.dataString)
    }

    @Test
    fun consentIsAskedForTheDriversPhoneOnceAndThenReported() {
        // The first tap asks for consent. A second tap only reports the state, which is still
        // PENDING.
        row("MH14CD5678").findViewById<View>(R.id.btn_consent).performClick()
        StandIn.alert("Consent requested for 9800000002")
        assertEquals("9800000002", sent("consents", "tel"))

        row("MH14CD5678").findViewById<View>(R.id.btn_consent).performClick()
        StandIn.alert("Consent for 9800000002 is PENDING")
        trips().onRefresh()
        // The pending consent's suggestion reaches the row only after a refresh.
        StandIn.await { Dashboard.text(row("MH14CD5678"), R.id.tv_milestone) == "Ask the driver to reply Y to the consent SMS" }
        assertEquals("Consent Received", Dashboard.text(row("MH12AB1234"), R.id.tv_milestone))
    }

    @Test
    fun shareSendsThePublicLinkIntoAShareIntent() {
        row("MH12AB1234").findViewById<View>(R.id.iv_share).performClick()
        var chooser: Intent? = null
        // The chooser is the first activity started after the tap. The share intent itself travels
        // inside it as EXTRA_INTENT.
        StandIn.await { shadowOf(dashboard).nextStartedActivity?.also { chooser = it } != null }
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text is passed as the failure message, so a failing run shows what was shared.
        assertTrue(text, text.contains("Vehicle : MH12AB1234") && text.contains("Link : ${backend.baseUrl()}public/"))
    }

    @Test
    fun theLocationUpdateTakesAnAddressAndATimeAndReturnsToTheList() {
        row("MH12AB1234").findViewById<View>(R.id.btn_loc).performClick()
        StandIn.await { dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) is LocationFragment }
        assertEquals("Pune", dashboard.findViewById<TextView>(R.id.tv_city).text.toString())

        val address = dashboard.findViewById<EditText>(R.id.et_diag_loc)
        val time = dashboard.findViewById<EditText>(R.id.et_diag_time)
        val submit = dashboard.findViewById<View>(R.id.btn_submit)
        // Validation runs in order. With both fields empty only the address error is set, and the
        // time error appears only once an address is filled in.
        submit.performClick()
        assertEquals("Enter an Address", address.error)
        address.setText("Lonavala toll plaza")
        submit.performClick()
        assertEquals("Select a Time", time.error)

        time.performClick()
        val picker = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the picker's button before submit reads
        // the time.
        shadowOf(Looper.getMainLooper()).idle()
        submit.performClick()
        StandIn.await { dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) is TripsFragment }
        assertEquals("trip-1", sent("status/manual_update", "tripId"))
        assertEquals("Lonavala toll plaza", sent("status/manual_update", "address"))
        rows(2)
    }

    @Test
    fun editEwayAndAddOpenTheirWebPagesWithTheTokenAndReturnFromALinkIntoTheApp() {
        // The stored auth token ends each web page URL checked below.
        val token = Preferences.getString(dashboard, "AUTH_TOKEN")
        fun page(open: () -> Unit): WebView {
            open()
            var web: WebView? = null
            StandIn.await { dashboard.findViewById<WebView>(R.id.webview)?.also { web = it } != null }
            return web!!
        }
        fun back(web: WebView) {
            // Loading the backend's done link for the app's package is what returns the screen to
            // TripsFragment.
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${backend.baseUrl()}done/com.welrotec.intutracksct")
            StandIn.await { dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) is TripsFragment }
        }

        var web = page { row("MH12AB1234").findViewById<View>(R.id.iv_edit).performClick() }
        assertEquals("${backend.baseUrl()}web/trips/update/trip-1/$token", shadowOf(web).lastLoadedUrl)
        back(web)

        val eway = row("MH12AB1234").findViewById<View>(R.id.iv_eway)
        assertEquals(View.VISIBLE, eway.visibility)
        web = page { eway.performClick() }
        assertEquals("${backend.baseUrl()}web/eway/extend/trip-1/$token", shadowOf(web).lastLoadedUrl)
        back(web)

        // Waits for the list to reload after the last return before tapping btn_add.
        rows(2)
        web = page { dashboard.findViewById<View>(R.id.btn_add).performClick() }
        assertEquals("${backend.baseUrl()}web/trips/create/$token", shadowOf(web).lastLoadedUrl)
        back(web)
    }

    @Test
    fun theAddButtonShowsOnlyWhenTheConfigAllowsStarts() {
        fun addButton(): Int {
            // commitNow builds a fresh TripsFragment synchronously, after the changed user has
            // been saved.
            dashboard.supportFragmentManager.beginTransaction().replace(R.id.mainFrame, TripsFragment()).commitNow()
            return dashboard.findViewById<View>(R.id.btn_add).visibility
        }
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.btn_add).visibility)
        val user = Preferences.loadUser(dashboard)
        // With trip starts turned off in the saved config, the add button is gone.
        user.config.isTrip_start_form = false
        Preferences.save(dashboard, user)
        assertEquals(View.GONE, addButton())
    }
}
