/*
 * Opens each section by clicking the rv_nav row whose label matches, then waits for that section's
 * views to appear inside the same DashboardActivity. view() looks each id up in the dashboard
 * itself and returns the first instance it finds. setUp records the wall-clock start before
 * StandIn.restart and signs in, and the timeline test uses that start to find the day a running
 * trip is due. Each test checks both what the screen shows and the requests the backend recorded.
 */
package com.welrotec.intutracksct

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Timeline, messages, unlock and a web page, each opened from the dashboard's navigation list. */
@RunWith(RobolectricTestRunner::class)
class SectionsTest {
    private lateinit var backend: Backend
    private lateinit var dashboard: DashboardActivity
    /**
     * Taken at the start of setUp, before the backend restart; the timeline test adds five hours
     * to it.
     */
    private var startedAt = 0L

    @Before
    fun setUp() {
        startedAt = System.currentTimeMillis()
        backend = StandIn.restart()
        dashboard = StandIn.signIn(DashboardActivity::class.java).get()
    }

    private fun open(section: String) {
        // first throws if no row carries that label.
        StandIn.rows(dashboard.findViewById(R.id.rv_nav)).first { Dashboard.text(it, R.id.tv_nav_label_1) == section }.performClick()
    }

    /**
     * The view is captured inside the wait condition, so the instance that ended the wait is the
     * one returned.
     */
    private fun <T : View> view(id: Int): T {
        var view: T? = null
        StandIn.await { dashboard.findViewById<T>(id)?.also { view = it } != null }
        return view!!
    }

    @Test
    fun theTimelineShowsTheDayPickedOnTheStripWithCountsAndCollapses() {
        open("Timeline")
        val list = view<RecyclerView>(R.id.rv_timeline)
        StandIn.await { list.adapter != null && Dashboard.header(dashboard) == "TIMELINE" }

        // the running trip is due transit_hours (5) after the stand-in started; pick that day
        val zone = ZoneId.systemDefault()
        // Adding five hours can cross midnight, so the day is computed from the start time rather
        // than assumed to be today.
        val due = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(startedAt + 5 * 3600_000L), zone)
        // The day strip sits two ViewGroups deep in calendarView, and its children are days
        // counted from today, so the day offset from today is the child index.
        val strip = (view<ViewGroup>(R.id.calendarView).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // The current adapter is saved so the wait below ends only once picking the day has
        // installed a new one.
        val shown = list.adapter
        strip.getChildAt(ChronoUnit.DAYS.between(LocalDate.now(zone), due).toInt()).performClick()
        StandIn.await { list.adapter !== shown }
        // The timeline request sends the start of that day in the system zone, as epoch
        // milliseconds.
        assertEquals("date=${due.atStartOfDay(zone).toInstant().toEpochMilli()}", backend.requests().last { it.path() == "/v1/trips/timeline" }.query())

        val rows = StandIn.rows(list)
        // Eight rows, only one of which shows a count: the running trip's slot, with count 1 and
        // Mumbai in its destination list.
        assertEquals(8, rows.size)
        val busy = rows.filter { it.findViewById<View>(R.id.tv_count).visibility == View.VISIBLE }
        assertEquals(1, busy.size)
        assertEquals("1", Dashboard.text(busy[0], R.id.tv_count))
        assertEquals("Mumbai", Dashboard.text(StandIn.rows(busy[0].findViewById(R.id.rv_dest))[0], R.id.tv_label))

        // Tab 1 collapses the list to just the busy slot, which is identified by its time text.
        view<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        assertEquals(listOf(Dashboard.text(busy[0], R.id.tv_time)), StandIn.rows(list).map { Dashboard.text(it, R.id.tv_time) })
    }

    @Test
    fun messagesListWhatHappenedNewestFirst() {
        // An unlock is done first so the messages list has a new entry above the existing one.
        open("Unlock")
        view<Button>(R.id.btn_unlock).performClick()
        StandIn.alert("Device Unlocked")

        open("Messages")
        val list = view<RecyclerView>(R.id.rv_messages)
        StandIn.await { list.adapter != null }
        assertEquals("MESSAGES", Dashboard.header(dashboard))
        val rows = StandIn.rows(list)
        // Newest first: the unlock message comes before Welcome, and Welcome's time is
        // AppUtils.formatDateTime of its raw value.
        assertEquals(listOf("Device unlocked", "Welcome"), rows.map { Dashboard.text(it, R.id.tv_msg_title) })
        assertEquals("Device dev-1 of MH12AB1234 unlocked", Dashboard.text(rows[0], R.id.tv_msg_body))
        assertEquals(AppUtils.formatDateTime(1700000000000), Dashboard.text(rows[1], R.id.tv_msg_time))
    }

    @Test
    fun unlockSendsTheUsersUnlockRequestAndTheDeviceIsUnlocked() {
        open("Unlock")
        assertEquals("Unlock", Dashboard.header(dashboard))
        view<Button>(R.id.btn_unlock).performClick()
        StandIn.alert("Device Unlocked")
        // The request names the device and asks for UNLOCK.
        assertEquals("device_id=dev-1&state=UNLOCK", backend.requests().last { it.path() == "/v1/devices/toggle_state" }.query())

        // The trips list then offers Lock for that truck.
        open("Trips")
        StandIn.await {
            val list = dashboard.findViewById<RecyclerView>(R.id.trips_recyclerview)
            list?.adapter != null && StandIn.rows(list).any { Dashboard.text(it, R.id.btn_epod) == "Lock" && Dashboard.text(it, R.id.tv_truck) == "MH12AB1234" }
        }

        // An answer that comes after the section was left shows nothing, and fails nothing.
        open("Unlock")
        view<Button>(R.id.btn_unlock).performClick()
        // The unlock call's loading dialog is kept, then Fleet Map replaces the section before the
        // answer arrives; executePendingTransactions makes that switch happen at once.
        val loading = ShadowDialog.getLatestDialog()
        open("Fleet Map")
        dashboard.supportFragmentManager.executePendingTransactions()
        StandIn.await { !loading.isShowing }
        // Once the late answer has closed the loading dialog, no dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun aNavigationEntryWithoutAScreenOpensTheUsersWebPageOfThatName() {
        open("Fleet Map")
        // Fleet Map has no screen of its own, so a WebView loads the backend base URL with
        // web/fleet_map/ and the stored AUTH_TOKEN.
        val web = view<WebView>(R.id.webview)
        StandIn.await { Dashboard.header(dashboard) == "Fleet Map" }
        assertEquals("${backend.baseUrl()}web/fleet_map/${Preferences.getString(dashboard, "AUTH_TOKEN")}",
            org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
    }
}
