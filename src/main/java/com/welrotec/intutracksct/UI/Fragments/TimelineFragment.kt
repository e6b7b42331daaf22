/*
 * Shows a per-day timeline list fetched through the API client, with a horizontal date strip and
 * two tabs. Building the view adds the tabs and calendar, then loads the current time; picking a
 * date loads again. Each response replaces results, refills filteredResults with the entries that
 * have trips, and selects the first tab. The tab listener swaps the RecyclerView adapter between
 * those two lists, so both are state shared between the load callback and the tab listener.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.Timeline.TimelineResponse
import com.welrotec.intutracksct.Bean.Timeline.TimelineResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.TimelineAdapter
import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import java.util.Calendar

class TimelineFragment : Fragment() {

    companion object {

        private var SCREEN_NAME: String = "TimelineFragment"
    }

    lateinit var recyclerView: RecyclerView
    lateinit var tabLayout: TabLayout

    lateinit var apiUtility: APIUtility

    /**
     * Reassigned to the response list on every load, so an adapter built earlier keeps pointing at
     * the previous list object.
     */
    var results: ArrayList<TimelineResult> = ArrayList()
    /**
     * Kept as one object and refilled in place; the collapsed-tab adapter is built from it only
     * when that tab is selected.
     */
    val filteredResults: ArrayList<TimelineResult> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reports this screen to analytics under the fixed SCREEN_NAME.
        IntuApplication.getAnalytics()!!
            .setCurrentScreen(activity!!, SCREEN_NAME, SCREEN_NAME)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.fragment_timeline, container, false)

        apiUtility = IntuApplication.getApiClient()!!


        recyclerView = v.findViewById(R.id.rv_timeline)
        tabLayout = v.findViewById(R.id.tablayout)

        // Tabs must exist before loadTimeline runs, because its callback calls getTabAt(0)!!.
        setupTabs()
        setupCalendar(v)
        // Loads the current time so the list matches the calendar's default selection of today.
        loadTimeline(System.currentTimeMillis())

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sendTitleBroadcast()
    }

    private fun sendTitleBroadcast() {
        // A receiver must register for this same action string and read the "title" extra.
        val intent = Intent("title_broadcast")
        intent.putExtra("title", "TIMELINE")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("Expanded"))
        tabLayout.addTab(tabLayout.newTab().setText("Collapsed"))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                when (tab.position) {
                    0 -> {
                        // A fresh adapter is built on each switch, so the tab shows whatever the
                        // list holds at that moment.
                        recyclerView.adapter = TimelineAdapter(activity!!, results)
                    }
                    1 -> {
                        recyclerView.adapter = TimelineAdapter(activity!!, filteredResults)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    fun loadTimeline(time: Long) {

        apiUtility.getTimeline(activity!!, time,
            object : APIUtility.ResponseListener<TimelineResponse> {

                override fun onResult(response: TimelineResponse?) {

                    tabLayout.getTabAt(0)!!.select()

                    // Clearing empties the old list object, which any adapter built on it still
                    // holds.
                    results.clear()
                    filteredResults.clear()

                    this@TimelineFragment.results = response!!.result
                    // A new layout manager is attached on every response.
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    recyclerView.adapter = TimelineAdapter(activity!!, results)

                    // The collapsed tab only lists entries that have trips
                    for (i in results.indices) {
                        // With entries whose trip counts are 2, 0 and 1, the first and third are
                        // kept.
                        if (results[i].trips.size > 0) {
                            filteredResults.add(results[i])
                        }
                    }
                }
            })
    }

    private fun setupCalendar(root: View) {
        val startDate = Calendar.getInstance()

        // Adding zero days leaves the start at today.
        startDate.add(Calendar.DATE, 0)

        val endDate = Calendar.getInstance()
        // The selectable range ends seven days after today, and five dates show at once.
        endDate.add(Calendar.DATE, 7)

        val defaultSelectedDate = Calendar.getInstance()

        val horizontalCalendar =
            HorizontalCalendar.Builder(root, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .configure()
                .formatTopText("MMM")
                .formatMiddleText("dd")
                .formatBottomText("EEE")
                .showTopText(true)
                .showBottomText(true)
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .build()

        horizontalCalendar.setCalendarListener(object : HorizontalCalendarListener() {
            override fun onDateSelected(date: Calendar, position: Int) {
                // Passes the picked day's millisecond timestamp, which reselects the first tab and
                // rebuilds both lists.
                loadTimeline(date.timeInMillis)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
