package com.welrotec.intutracksct

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.UI.Fragments.GraphFragment
import com.welrotec.intutracksct.UI.Fragments.HomeFragment
import com.welrotec.intutracksct.UI.Fragments.TripDetailDialog
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CountersTest {
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<DashboardActivity>
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        backend = StandIn.restart()
        // AppSingleton lives for the whole process, so its filters are reset to an empty list
        // before signing in.
        AppSingleton.getInstance().filters = ArrayList()
        controller = StandIn.signIn(DashboardActivity::class.java)
        dashboard = controller.get()
    }

    /**
     * The pager's adapter hands out GraphFragments by page. Pages 0 and 2 are the two graphs these
     * tests read.
     */
    private fun graph(page: Int) = (dashboard.findViewById<ViewPager>(R.id.graph_pager).adapter as TabPagerAdapter).getItem(page) as GraphFragment

    /** Whether the counter tile [id] reads [value] and both graphs have loaded. */
    private fun loaded(id: Int, value: String) = dashboard.findViewById<TextView>(id)?.text?.toString() == value &&
        listOf(graph(0), graph(2)).all { it.view != null && it.progressBar.visibility == View.GONE }

    private fun text(id: Int) = dashboard.findViewById<TextView>(id).text.toString()

    private fun openRunningTrips() {
        dashboard.tapNavEntry("Running trips")
        StandIn.await { text(R.id.tv_cc_running) == "1" && dashboard.findViewById<RecyclerView>(R.id.rv_home).childCount == 1 }
    }

    @Test
    fun runningTripsShowTheirLiveCountersAndTheTilesTurnTheGraphs() {
        openRunningTrips()
        assertEquals("1", text(R.id.tv_cc_delayed))
        // One delayed trip out of one running trip shows as "100%".
        assertEquals("100%", text(R.id.perc_delayed))
        assertEquals("1", text(R.id.tv_cc_halts))
        assertEquals("12", text(R.id.tv_cc_total_distance))
        // Of the recorded requests, the earliest one with query "running=true" must be the trip
        // info call.
        assertEquals("/v1/trips/info", backend.requests().first { it.query() == "running=true" }.path())

        val pager = dashboard.findViewById<ViewPager>(R.id.graph_pager)
        // The upper-left tile turns the pager to page 0 and the upper-right tile to page 2. The
        // looper is idled after each click so queued work runs before currentItem is read.
        dashboard.findViewById<View>(R.id.ll_upper_left).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)
        dashboard.findViewById<View>(R.id.ll_upper_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun answersThatComeWhileTheDashboardIsPausedShowOnReturn() {
        // Pausing first means the answers arrive while the dashboard is paused. After resume, the
        // counters and the first graph's rows must already show.
        controller.pause()
        dashboard.tapNavEntry("Running trips")
        StandIn.await { loaded(R.id.tv_cc_running, "1") }
        controller.resume()
        assertEquals("1", text(R.id.tv_cc_delayed))
        assertEquals(View.VISIBLE, graph(0).llView.visibility)
    }

    @Test
    fun aUserWithoutRunningTripsSeesZeroCountersAndNoGraphRows() {
        // Clearing preferences drops the first sign-in so the second account can sign in afresh.
        Preferences.clear(dashboard)
        dashboard = StandIn.signIn(DashboardActivity::class.java, "carrier@example.com", "carrier123").get()
        dashboard.tapNavEntry("Running trips")
        StandIn.await { loaded(R.id.tv_cc_running, "0") }
        assertEquals("0", graph(0).tvTotal.text)
        assertEquals("0", text(R.id.tv_cc_delayed))
        // With zero running trips, the first graph shows a total of 0 and keeps its first row
        // hidden.
        assertEquals(View.GONE, graph(0).ll1.visibility)
    }

    @Test
    fun homeTripsListTheRunningTripsWhoseCardAndMapOpenTheirDetails() {
        openRunningTrips()
        assertEquals(listOf("PUNE PLANT"), dashboard.listedTexts(R.id.rv_home, R.id.tv_source))
        assertEquals(listOf("In transit | LOCKED"), dashboard.listedTexts(R.id.rv_home, R.id.tv_status))
        assertEquals(listOf("64.5%"), dashboard.listedTexts(R.id.rv_home, R.id.tv_distance_covered))
        // The card's text shows "64.5%", while its SeekBar holds the whole part, 64.
        assertEquals(64, dashboard.findViewById<RecyclerView>(R.id.rv_home).getChildAt(0).findViewById<android.widget.SeekBar>(R.id.seekbar).progress)
        // The latest fetch request must carry response_type=APP_HOME and running=true, in that
        // order.
        assertEquals("response_type=APP_HOME&running=true", backend.requests().last { it.path() == "/v1/trips/fetch" }.query())

        val card = dashboard.findViewById<RecyclerView>(R.id.rv_home).getChildAt(0)
        card.findViewById<View>(R.id.card).performClick()
        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(TripDetailsActivity::class.java.name, started.component!!.className)
        // The card passes the whole trip in a TripDetailWrapper under "trip", and its data id is
        // trip-1.
        assertEquals("trip-1", (started.getSerializableExtra("trip") as TripDetailWrapper).data._id)

        card.findViewById<View>(R.id.iv_navigation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) as HomeFragment
        // The map icon opens TripDetailDialog in HomeFragment's child fragment manager under the
        // tag "dialog_".
        val dialog = home.childFragmentManager.findFragmentByTag("dialog_") as TripDetailDialog
        assertEquals("MH12AB1234", dialog.requireView().findViewById<TextView>(R.id.tv_veh_no).text)

        // No listed trip matches "nashik", so the list must empty.
        dashboard.findViewById<EditText>(R.id.et_search).setText("nashik")
        StandIn.await { dashboard.findViewById<RecyclerView>(R.id.rv_home).childCount == 0 }
    }

    @Test
    fun theHaltsDialogRowOpensTheTripByIdAndItsCallButtonDials() {
        openRunningTrips()
        dashboard.findViewById<View>(R.id.ll_halts).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val row = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_halts).getChildAt(0)
        assertEquals("MH12AB1234", row.findViewById<TextView>(R.id.tv_halts_veh).text)
        assertEquals("Khopoli", row.findViewById<TextView>(R.id.tv_halts_loc).text)
        // Halted 6 h 30: yellow.
        assertEquals(R.drawable.circle_light_yellow, shadowOf(row.findViewById<android.widget.ImageView>(R.id.iv_halts_status).drawable).createdFromResId)

        row.findViewById<View>(R.id.root).performClick()
        val details = shadowOf(dashboard).nextStartedActivity
        assertEquals(TripDetailsActivity::class.java.name, details.component!!.className)
        val wrapper = details.getSerializableExtra("trip") as TripDetailWrapper
        // From the halts dialog, the wrapper carries only the trip id with isFetchData set. The
        // card, by contrast, carries the full trip data.
        assertTrue(wrapper.isFetchData)
        assertEquals("trip-1", wrapper.tripId)

        row.findViewById<View>(R.id.btn_call).performClick()
        val dial = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The call button opens the dialer with the driver's number rather than placing a call.
        assertEquals("tel:9800000001", dial.dataString)
    }

    @Test
    fun reportsShowTheMainCountersAndATappedCardsContributors() {
        dashboard.tapNavEntry("Reports")
        StandIn.await { dashboard.findViewById<RecyclerView>(R.id.rv_report_params).childCount == 3 }
        assertEquals(listOf("Trips", "Delayed trips", "Not tracked"), dashboard.listedTexts(R.id.rv_report_params, R.id.tv_title))
        assertEquals(listOf("3", "2", "1"), dashboard.listedTexts(R.id.rv_report_params, R.id.tv_value))
        assertEquals(listOf("200%", "100%", "100%"), dashboard.listedTexts(R.id.rv_report_params, R.id.tv_percent))
        // The fragment asks for base URL plus "analytics/main_counters", and the recorded path
        // shows that the base URL ends in "/v1/".
        assertEquals("/v1/analytics/main_counters", backend.requests().last().path())

        // Tapping the first card reaches onContributorsSelected, which gives rv_graphs a new
        // adapter with three rows.
        dashboard.findViewById<RecyclerView>(R.id.rv_report_params).getChildAt(0).findViewById<View>(R.id.ll_card).performClick()
        StandIn.await { dashboard.findViewById<RecyclerView>(R.id.rv_graphs).childCount == 3 }
        assertEquals(listOf("Vendor", "Destination", "Source"), dashboard.listedTexts(R.id.rv_graphs, R.id.tv_title_one))
        assertEquals(listOf("Sai Logistics", "Mumbai DC", "Pune Plant"), dashboard.listedTexts(R.id.rv_graphs, R.id.tv_value_one))
        // The trip count spans two lines, the number above the word.
        assertEquals("2\nTrips", dashboard.listedTexts(R.id.rv_graphs, R.id.tv_trip_count_one)[0])
        // The first contributor row fills two slots and hides its third.
        assertEquals(View.GONE, dashboard.findViewById<RecyclerView>(R.id.rv_graphs).getChildAt(0).findViewById<View>(R.id.ll_three).visibility)
    }
}
