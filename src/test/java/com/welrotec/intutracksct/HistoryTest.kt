/*
 * Checks the dashboard's History section under Robolectric. setUp restarts the backend, empties
 * the filters held by AppSingleton, signs in, opens History from the navigation list and waits
 * until the first answer lists two trips. The tests read trip counts from tab captions and rows
 * through listedTexts, and they pick history fetches out of the recorded requests by their query,
 * reading start_time and filters from the JSON body. Screens the history starts, trip details and
 * filters, are built separately from the recorded intent, and pickFilters hands the filter
 * screen's result back to the dashboard around a stop and a resume. tapNavEntry and listedTexts
 * are top-level extensions on any dashboard or activity.
 */
package com.welrotec.intutracksct

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.FilterActivity
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.UI.Fragments.GraphFragment
import com.welrotec.intutracksct.UI.Fragments.HistoryCountersFragment
import com.welrotec.intutracksct.UI.Fragments.HistoryFragment
import com.welrotec.intutracksct.UI.Fragments.TripDetailDialog
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

/**
 * The tall-screen qualifiers let the lists lay out all their rows, because listedTexts and tick
 * only read attached children.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class HistoryTest {
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<DashboardActivity>
    private lateinit var dashboard: DashboardActivity
    /**
     * The History tab bar captured in setUp; it is replaced when the section is rebuilt, so the
     * test that navigates away looks it up again.
     */
    private lateinit var tabs: TabLayout

    @Before
    fun setUp() {
        backend = StandIn.restart()
        // Each test starts with an empty filter list in AppSingleton, so its first fetch is
        // unfiltered.
        AppSingleton.getInstance().filters = ArrayList()
        // No credentials are passed, so StandIn.signIn's default account is used.
        controller = StandIn.signIn(DashboardActivity::class.java)
        dashboard = controller.get()
        dashboard.tapNavEntry("History")
        tabs = dashboard.findViewById(R.id.tabs)
        // The first fetch has answered once the Total caption reads two trips.
        StandIn.await { tabs.getTabAt(0)!!.text == "Total Trips\n(2)" }
    }

    /**
     * A getter rather than a field, so it reads whichever fragment mainFrame holds now, since
     * navigation replaces it.
     */
    private val history get() = dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) as HistoryFragment

    /**
     * Matched on the query string alone, so any path carrying that query counts.
     */
    private fun historyFetches() = backend.requests().filter { it.query() == "response_type=APP_HISTORY" }

    @Test
    fun historyShowsTheTripsOfTheLastSevenOrThirtyDaysByTabAndSearch() {
        // Default window: one tracked trip and one not tracked.
        assertEquals("Tracked\n(1)", tabs.getTabAt(1)!!.text)
        assertEquals("Not Tracked\n(1)", tabs.getTabAt(2)!!.text)
        assertEquals(listOf("MH12AB1234", "MH14CD5678"), dashboard.listedTexts(R.id.rv_home, R.id.tv_veh_no))
        assertEquals(listOf("152Km"), dashboard.listedTexts(R.id.rv_home, R.id.tv_distance_travelled).take(1))

        // fl_sel_2 switches to 30 days: four trips, and a start_time between 30 and 31 days before
        // now.
        dashboard.findViewById<View>(R.id.fl_sel_2).performClick()
        StandIn.await { tabs.getTabAt(0)!!.text == "Total Trips\n(4)" }
        val start = JsonParser.parseString(historyFetches().last().body()).asJsonObject["start_time"].asLong
        assertTrue(System.currentTimeMillis() - start in 30 * DAY..31 * DAY)

        // Tab 2 is Not Tracked; idling the main looper lets the posted tab change redraw the list.
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("MH14CD5678"), dashboard.listedTexts(R.id.rv_home, R.id.tv_veh_no))
        tabs.getTabAt(0)!!.select()
        // Waits for the Total list to show INV-1001 in its first row before searching.
        StandIn.await { dashboard.listedTexts(R.id.rv_home, R.id.tv_invoice).firstOrNull() == "INV-1001" }
        dashboard.findViewById<EditText>(R.id.et_search_home).setText("nashik")
        StandIn.await { dashboard.listedTexts(R.id.rv_home, R.id.tv_veh_no) == listOf("MH14CD5678") }
        // It takes the first row, which showed an invoice: a trip with none shows no invoice.
        assertEquals(listOf(""), dashboard.listedTexts(R.id.rv_home, R.id.tv_invoice))

        // A new history shows the trips kept in AppSingleton until its first answer, and leaves that list as it was.
        val kept = history.allTrips[0]
        // The trip goes into the shared list before History is rebuilt; afterwards a copy is taken
        // and the list is emptied so later tests do not see it.
        AppSingleton.getInstance().trips.add(kept)
        val fetches = historyFetches().size
        dashboard.tapNavEntry("Trips")
        dashboard.tapNavEntry("History")
        // Needs both a new history fetch and the rebuilt tab bar, looked up fresh, back at two
        // trips.
        StandIn.await { historyFetches().size > fetches && dashboard.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.text == "Total Trips\n(2)" }
        val left = ArrayList(AppSingleton.getInstance().trips)
        AppSingleton.getInstance().trips.clear()
        // Only the one added trip is left in AppSingleton.trips.
        assertEquals(listOf(kept), left)
    }

    @Test
    fun graphsAndCountersShowTheWindowAndTheirTilesTurnThePager() {
        val pager = dashboard.findViewById<ViewPager>(R.id.graph_pager)
        // Pages 0 and 2 of the graph pager are the total and delayed graphs, and page 1 holds the
        // counters.
        val total = (pager.adapter as TabPagerAdapter).getItem(0) as GraphFragment
        val delayed = (pager.adapter as TabPagerAdapter).getItem(2) as GraphFragment
        // Two trips in total, one of them delayed.
        StandIn.await { total.tvTotal.text == "2" && delayed.tvTotal.text == "1" }
        assertEquals("Total trips", total.tvLabel.text)
        // The total graph shows its destination row and its second row and hides the third.
        assertEquals("DESTINATION : MUMBAI DC", total.tvSeek1.text)
        assertEquals(View.VISIBLE, total.ll2.visibility)
        assertEquals(View.GONE, total.ll3.visibility)
        assertEquals("Delayed trips", delayed.tvLabel.text)
        StandIn.await { dashboard.findViewById<TextView>(R.id.tv_cc_running).text == "2" }
        assertEquals("1", dashboard.findViewById<TextView>(R.id.tv_cc_delayed).text)
        // One delayed trip out of two reads "50%".
        assertEquals("50%", dashboard.findViewById<TextView>(R.id.perc_delayed).text)
        assertEquals("2", dashboard.findViewById<TextView>(R.id.tv_cc_completed_trips).text)

        // The pager opens on the counters at page 1; the right tile moves it to 2 and the left
        // tile to 0.
        assertEquals(1, pager.currentItem)
        dashboard.findViewById<View>(R.id.ll_upper_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        dashboard.findViewById<View>(R.id.ll_upper_left).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)

        // A window without trips: the counters read 0, and the graph a total of 0 with none of its earlier rows.
        val counters = (pager.adapter as TabPagerAdapter).getItem(1) as HistoryCountersFragment
        // From one to two days after the epoch, a window with no trips.
        counters.updateRange(DAY, 2 * DAY, true)
        total.setRange(DAY, 2 * DAY, true)
        StandIn.await { dashboard.findViewById<TextView>(R.id.tv_cc_running).text == "0" && total.tvTotal.text == "0" }
        // With no trips, the total graph also hides its first row.
        assertEquals(View.GONE, total.ll1.visibility)

        // Leaving the history takes its receivers with it.
        val receivers = listOf("COUNTERS", "FILTERS").map { StandIn.receivers(it) }
        dashboard.tapNavEntry("Trips")
        // Each named receiver count drops by exactly one.
        assertEquals(receivers.map { it - 1 }, listOf("COUNTERS", "FILTERS").map { StandIn.receivers(it) })
    }

    @Test
    fun aCardOpensTripDetailsWithItsMilestonesAndTheNavigationIconTheTripDialog() {
        val list = dashboard.findViewById<RecyclerView>(R.id.rv_home)
        // Row 0 is MH12AB1234, and its card starts TripDetailsActivity for a result.
        list.getChildAt(0).findViewById<View>(R.id.card).performClick()
        val started = shadowOf(dashboard).nextStartedActivityForResult.intent
        assertEquals(TripDetailsActivity::class.java.name, started.component!!.className)
        // Built separately from the recorded intent and taken through setup, so it runs to
        // resumed.
        val details = Robolectric.buildActivity(TripDetailsActivity::class.java, started).setup().get()
        StandIn.await { details.findViewById<RecyclerView>(R.id.rv_milestone).childCount > 0 }
        assertEquals("MH12AB1234", details.findViewById<TextView>(R.id.tv_vehicle_number).text)
        // Four milestones are listed for trip past-1.
        assertEquals(listOf("Pune Plant", "Left Pune Plant", "Halt", "Mumbai DC"),
            details.listedTexts(R.id.rv_milestone, R.id.text_timeline_title))
        assertTrue(backend.requests().any { it.path() == "/v1/status/milestones/past-1" })
        // The trip comes from the card: milestones are requested for past-1, but no single_trip
        // request is made, unlike opening by id below.
        assertTrue(backend.requests().none { it.path().contains("single_trip") })

        // Row 1's navigation icon opens a TripDetailDialog in the history's child fragment manager
        // under the tag "dialog_".
        list.getChildAt(1).findViewById<View>(R.id.iv_navigation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = history.childFragmentManager.findFragmentByTag("dialog_") as TripDetailDialog
        assertEquals("MH14CD5678", dialog.requireView().findViewById<TextView>(R.id.tv_veh_no).text)
        assertEquals("Nashik Depot", dialog.requireView().findViewById<TextView>(R.id.tv_destination).text)
    }

    @Test
    fun appliedFiltersNarrowTheHistoryAndCancelledOnesAreUndone() {
        val icon = dashboard.findViewById<View>(R.id.iv_filters)
        // The filter icon is only tapped once it is visible.
        StandIn.await { icon.visibility == View.VISIBLE }
        // Switches to 30 days first, so the test can show the filtered fetch keeps that window.
        dashboard.findViewById<View>(R.id.fl_sel_2).performClick()
        StandIn.await { tabs.getTabAt(0)!!.text == "Total Trips\n(4)" }
        val filters = pickFilters { screen ->
            assertEquals(listOf("Vendor", "Destination"), screen.listedTexts(R.id.morefilter_rv_left, R.id.tv_filters))
            assertEquals(listOf("Sai Logistics", "Om Transport"), screen.listedTexts(R.id.moreFilter_rv_right, R.id.tv_filters))
            tick(screen, "Om Transport")
            screen.findViewById<View>(R.id.moreFilterApply).performClick()
        }
        assertEquals(Activity.RESULT_OK, filters)
        // Only Om Transport's two trips remain.
        StandIn.await { tabs.getTabAt(0)!!.text == "Total Trips\n(2)" }
        assertEquals(listOf("MH14CD5678", "MH12JK1111"), dashboard.listedTexts(R.id.rv_home, R.id.tv_veh_no))
        // The filtered fetch kept the 30 days, and coming back fetched nothing more.
        assertEquals(dashboard.getColor(R.color.white), dashboard.findViewById<TextView>(R.id.tv_sel_2).currentTextColor)
        // The first filter sent is Vendor; its values carry Sai Logistics false and Om Transport
        // true.
        val sent = JsonParser.parseString(historyFetches().last().body()).asJsonObject["filters"].asJsonArray[0]
        assertEquals("[false, true]", sent.asJsonObject["values"].asJsonArray.map { it.asJsonObject["filter"].asBoolean }.toString())

        // Counted so the test can show a cancelled filter screen fetches nothing.
        val fetches = historyFetches().size
        val cancelled = pickFilters { screen ->
            tick(screen, "Sai Logistics")
            screen.findViewById<View>(R.id.btn_cancel).performClick()
        }
        assertEquals(Activity.RESULT_CANCELED, cancelled)
        // The tick on Sai Logistics was undone: the flags are still false, true.
        val vendor = AppSingleton.getInstance().filters[0].values
        assertEquals(listOf(false, true), vendor.map { it.isFilter })
        assertEquals(fetches, historyFetches().size)
        assertEquals(listOf("MH14CD5678", "MH12JK1111"), dashboard.listedTexts(R.id.rv_home, R.id.tv_veh_no))
    }

    /** Opens the filters from the history's icon, acts on them, and hands their result back as the system does. */
    private fun pickFilters(act: (FilterActivity) -> Unit): Int {
        // The icon must start FilterActivity for a result, which is checked below.
        dashboard.findViewById<View>(R.id.iv_filters).performClick()
        val request = shadowOf(dashboard).nextStartedActivityForResult.intent
        assertEquals(FilterActivity::class.java.name, request.component!!.className)
        // The dashboard is paused and stopped while the filter screen is in front.
        controller.pause().stop()
        val screen = Robolectric.buildActivity(FilterActivity::class.java, request).setup().get()
        act(screen)
        // act must end by finishing the screen, through apply or cancel.
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultCode
        // Passes the result code back with the original request.
        shadowOf(dashboard).receiveResult(request, result, null)
        // Resumes the dashboard after the result, then idles the looper so any fetch it starts is
        // posted.
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    private fun tick(screen: FilterActivity, value: String) {
        // Only attached rows are searched; first() throws if no value row reads the text.
        val values = screen.findViewById<RecyclerView>(R.id.moreFilter_rv_right)
        (0 until values.childCount).map { values.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_filters).text == value }
            .findViewById<CheckBox>(R.id.cb_filters).performClick()
    }

    @Test
    fun tripDetailsFetchTheTripByIdAndShowTheServersAnswerForAnUnknownOne() {
        // Opens details with a TripDetailWrapper that asks for the trip to be fetched by the given
        // id.
        fun open(id: String) = Robolectric.buildActivity(TripDetailsActivity::class.java,
            Intent(dashboard, TripDetailsActivity::class.java).putExtra("trip", TripDetailWrapper().apply {
                isFetchData = true
                tripId = id
            })).setup().get()

        val details = open("trip-1")
        StandIn.await { details.findViewById<RecyclerView>(R.id.rv_milestone).childCount > 0 }
        assertEquals("MH12AB1234", details.findViewById<TextView>(R.id.tv_vehicle_number).text)
        assertEquals("In transit", details.findViewById<TextView>(R.id.tv_status).text)
        // Six milestones, including two halts and a last location, and the final date begins with
        // "ETA ".
        assertEquals(listOf("Pune Plant", "Left Pune Plant", "Halt", "Halt", "Last location", "Mumbai DC"),
            details.listedTexts(R.id.rv_milestone, R.id.text_timeline_title))
        assertTrue(details.listedTexts(R.id.rv_milestone, R.id.text_timeline_date).last().startsWith("ETA "))
        assertTrue(backend.requests().any { it.path() == "/v1/trips/single_trip/trip-1" })

        // For an unknown id the server's message appears in an AlertDialog and no milestones are
        // requested.
        open("trip-x")
        StandIn.await { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Unknown trip trip-x",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(backend.requests().any { it.path() == "/v1/status/milestones/trip-x" })
    }
}

/**
 * 24 × 3,600,000 = 86,400,000 ms in a day.
 */
private const val DAY = 24 * 3_600_000L

/** Taps the entry of the dashboard's navigation list that reads [text]. */
fun DashboardActivity.tapNavEntry(text: String) {
    // Waits until an attached row reads the text, clicks that row's card, then idles the main
    // looper so the navigation it posts runs.
    val nav = findViewById<RecyclerView>(R.id.rv_nav)
    StandIn.await { (0 until nav.childCount).any { nav.getChildAt(it).findViewById<TextView>(R.id.tv_nav_label_1).text == text } }
    (0 until nav.childCount).map { nav.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_nav_label_1).text == text }
        .findViewById<View>(R.id.rl_card).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts of the view [id] in each row the list [list] shows. */
fun Activity.listedTexts(list: Int, id: Int): List<String> {
    // Reads attached children in layout order; a row without the view id throws, and rows that are
    // not laid out are left out.
    val rv = findViewById<RecyclerView>(list)
    return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }
}
