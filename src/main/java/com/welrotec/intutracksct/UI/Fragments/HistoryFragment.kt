/*
 * Shows a trip history list, graphs and counters for a 7- or 30-day range, with the trips split
 * into Total, Tracked and Not Tracked tabs. onCreateView binds the views, and onViewCreated then
 * registers two local broadcast receivers, sizes the bottom sheet and adds the tabs. onResume
 * reloads the 7-day range when needsRefresh is set. onPause sets that flag, and onActivityResult
 * can clear it before the next onResume. Each load sends the AppSingleton filters and the chosen
 * dates to APIUtility, splits the response into three lists, and passes the new range to the three
 * pager pages. The tab listener and the search box both act on whichever HistoryAdapter the
 * RecyclerView currently holds.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.Filters.FilterRequest
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResponse
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.FilterActivity
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.UI.adapters.HistoryAdapter
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import java.util.Calendar

class HistoryFragment : androidx.fragment.app.Fragment(), TextWatcher, View.OnClickListener, HistoryAdapter.ItemListener {
    lateinit var homeList: RecyclerView
    lateinit var apiUtility: APIUtility
    lateinit var adapter: HistoryAdapter
    lateinit var layoutBottomSheet: RelativeLayout
    lateinit var sheetBehavior: BottomSheetBehavior<*>
    lateinit var searchInput: EditText
    lateinit var headerLayout: RelativeLayout
    private var shimmerContainer: ShimmerFrameLayout? = null
    lateinit var graphPager: ViewPager
    lateinit var sel1Text: TextView
    lateinit var sel2Text: TextView
    lateinit var dateSel1Layout: FrameLayout
    lateinit var dateSel2Layout: FrameLayout
    lateinit var filtersLayout: LinearLayout
    lateinit var filtersIcon: ImageView
    private var tabLayout: TabLayout? = null
    lateinit var hostFragment: Fragment


    private var startDate: Long = 0
    private var endDate: Long = 0
    var selectedTab = 0
    private var container: ViewGroup? = null
    /**
     * Starts as an empty list, is replaced by AppSingleton's trip list in setupSheetHeight, and is
     * replaced again by the response list on every successful fetch.
     */
    var allTrips: ArrayList<HomeTripsResult> = ArrayList()
    var trackedTrips: ArrayList<HomeTripsResult> = ArrayList()
    var notTrackedTrips: ArrayList<HomeTripsResult> = ArrayList()
    /**
     * Starts true so that the first onResume loads data. onPause sets it back to true, so
     * returning to the fragment reloads unless onActivityResult cleared it first.
     */
    var needsRefresh = true


    /**
     * Fed by "FILTERS" broadcasts; shows the filter icon only when the boolean extra is true, and
     * a missing extra hides it.
     */
    private val filtersReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setFiltersVisible(intent.getBooleanExtra("FILTERS", false))
        }
    }

    private val countersReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "mode" extra counts as 1. Mode 1 shows pager page 0, mode 2 shows page 2,
            // and any other value is ignored.
            val mode = intent.getIntExtra("mode", 1)
            when (mode) {
                1 -> {
                    this@HistoryFragment.graphPager.currentItem = 0
                    return
                }
                2 -> {
                    this@HistoryFragment.graphPager.currentItem = 2
                    return
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports the screen to analytics using the same name for both the screen and its class
        // override.
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, screenName, screenName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both receivers are registered on the activity's LocalBroadcastManager every time the
        // view is created, and unregistered when it is destroyed.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(countersReceiver, IntentFilter("COUNTERS"))
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(filtersReceiver, IntentFilter("FILTERS"))
        // These steps rely on onCreateView having already set headerLayout, sheetBehavior,
        // tabLayout and searchInput.
        broadcastTitle()
        setupSheetHeight()
        setupTabs()
        Log.d("ALIEN", "Created")
    }

    override fun onResume() {
        super.onResume()
        // A refresh always goes back to the 7-day range, whichever range was chosen before.
        // Otherwise the remembered tab is selected again. Reselecting the tab that is already
        // selected only fires the empty onTabReselected, so the current adapter is kept.
        if (needsRefresh) {
            selectDateRange(7)
        } else {
            tabLayout!!.getTabAt(selectedTab)!!.select()
        }
        needsRefresh = false
    }

    override fun onPause() {
        super.onPause()
        needsRefresh = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        apiUtility = IntuApplication.getApiClient()!!
        // Kept so that showSearchInput and setFiltersVisible can animate changes inside the parent
        // with TransitionManager.
        this.container = container
        // Passed to every HistoryAdapter this fragment creates.
        hostFragment = this
        val view = inflater.inflate(R.layout.fragment_test, container, false)
        layoutBottomSheet = view.findViewById(R.id.fl_bottom_sheet)
        filtersIcon = view.findViewById(R.id.iv_filters)
        filtersIcon.setOnClickListener(this)
        shimmerContainer = view.findViewById(R.id.shimmer_view_container)
        headerLayout = view.findViewById(R.id.header)
        tabLayout = view.findViewById(R.id.tabs)
        searchInput = view.findViewById(R.id.et_search_home)
        searchInput.addTextChangedListener(this)
        graphPager = view.findViewById(R.id.graph_pager)
        homeList = view.findViewById(R.id.rv_home)
        val layoutManager = LinearLayoutManager(activity)
        homeList.setLayoutManager(layoutManager)
        homeList.setItemAnimator(DefaultItemAnimator())
        sel1Text = view.findViewById(R.id.tv_sel_1)
        sel2Text = view.findViewById(R.id.tv_sel_2)
        dateSel1Layout = view.findViewById(R.id.fl_sel_1)
        dateSel1Layout.setOnClickListener(this)
        dateSel2Layout = view.findViewById(R.id.fl_sel_2)
        dateSel2Layout.setOnClickListener(this)
        filtersLayout = view.findViewById(R.id.ll_filters)
        showFiltersLayout()
        // Must run before setupSheetHeight in onViewCreated, which uses the lateinit sheetBehavior
        // that this call sets.
        setupBottomSheet()
        setupGraphPager(graphPager)
        showSearchInput()
        return view
    }

    /**
     * Page order is 0 for the total graph (mode 1), 1 for the counters and 2 for the delayed graph
     * (mode 2). updateGraphs and countersReceiver depend on these indexes.
     */
    private fun setupGraphPager(viewPager: ViewPager) {
        val adapter = TabPagerAdapter(childFragmentManager)
        val totalGraph = GraphFragment()
        val delayedGraph = GraphFragment()
        val counters = HistoryCountersFragment()
        val totalBundle = Bundle()
        // Every page starts on the default 7-day range with the flag false. Later range changes go
        // through updateGraphs with the flag true.
        counters.updateRange(daysAgoMillis(7), System.currentTimeMillis(), false)
        totalBundle.putInt("mode", 1)
        totalBundle.putBoolean("history", true)
        val delayedBundle = Bundle()
        delayedBundle.putInt("mode", 2)
        delayedBundle.putBoolean("history", true)
        totalGraph.setArguments(totalBundle)
        totalGraph.setRange(daysAgoMillis(7), System.currentTimeMillis(), false)
        delayedGraph.setArguments(delayedBundle)
        delayedGraph.setRange(daysAgoMillis(7), System.currentTimeMillis(), false)
        adapter.addFragment(totalGraph, "")
        adapter.addFragment(counters, "")
        adapter.addFragment(delayedGraph, "")
        viewPager.setAdapter(adapter)
        // Opens on the counters page. An offscreen limit of 3 keeps all three pages alive, so
        // updateGraphs can reach each one.
        viewPager.setCurrentItem(1)
        viewPager.setOffscreenPageLimit(3)
    }

    private fun setupTabs() {
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Total"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Tracked"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Not Tracked"))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Clears the search text before swapping adapters. setText(null) fires onTextChanged
            // on the old adapter with empty text. The try block hides the keyboard and ignores any
            // failure, for example when the view is already gone. A new HistoryAdapter is then
            // built around the list shared with fetchTrips.
            override fun onTabSelected(tab: TabLayout.Tab) {
                searchInput.clearFocus()
                searchInput.setText(null)
                try {
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this@HistoryFragment.view!!.windowToken, 0)
                } catch (e: java.lang.Exception) {
                }
                when (tab.position) {
                    0 -> {
                        adapter = HistoryAdapter(allTrips, activity!!, hostFragment)
                        homeList.setAdapter(adapter)
                        selectedTab = 0
                    }
                    1 -> {
                        adapter = HistoryAdapter(trackedTrips, activity!!, hostFragment)
                        homeList.setAdapter(adapter)
                        selectedTab = 1
                    }
                    2 -> {
                        adapter = HistoryAdapter(notTrackedTrips, activity!!, hostFragment)
                        homeList.setAdapter(adapter)
                        selectedTab = 2
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Called by fetchTrips once a response arrives, whether or not it holds data.
     */
    fun hideShimmer() {
        shimmerContainer!!.visibility = View.GONE
        shimmerContainer!!.stopShimmer()
        homeList.setVisibility(View.VISIBLE)
    }

    private fun showSearchInput() {
        TransitionManager.beginDelayedTransition(container)
        searchInput.setVisibility(View.VISIBLE)
    }

    /**
     * The callback ignores every state change and slide. Only the peek height set later in
     * setupSheetHeight shapes the sheet.
     */
    private fun setupBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet)
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun showShimmer() {
        shimmerContainer!!.visibility = View.VISIBLE
        shimmerContainer!!.startShimmer()
        homeList.setVisibility(View.GONE)
    }

    /**
     * Converts 35dp to pixels for the current screen density; at density 2.0 that gives 70 px.
     */
    private val marginPx: Int
        get() {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35f, resources.displayMetrics))
        }

    /**
     * Example: a 1920 px display with a 300 px header and a 70 px margin gives a 1550 px peek
     * height. The same value goes to AppSingleton for other screens to read.
     */
    private fun setupSheetHeight() {
        val context = context!!
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val height = display.height
        val headerHeight = AppUtils.measureViewHeight(headerLayout)
        // The sheet peeks over everything below the header, less a 35dp margin
        val sheetHeight = height - headerHeight - marginPx
        sheetBehavior.setPeekHeight(sheetHeight)
        AppSingleton.getInstance().setSheetHeight(sheetHeight)
        // Until the first fetch completes, the Total tab shows AppSingleton's list.
        allTrips = AppSingleton.getInstance().trips
    }

    /**
     * Hides the list behind the shimmer while loading. The filters come from AppSingleton, and the
     * range comes from the startDate and endDate that selectDateRange last set.
     */
    private fun fetchTrips() {
        showShimmer()
        val filter = FilterRequest(AppSingleton.getInstance().filters, startDate, endDate)
        apiUtility.getHistoryTrips(activity!!, filter, object : APIUtility.ResponseListener<HomeTripsResponse?> {
            override fun onResult(responseData: HomeTripsResponse?) {
                // The result is applied only while needsRefresh is false. onResume clears the flag
                // after starting the load, and onPause sets it again, so a response handled while
                // the fragment is paused is dropped and the shimmer keeps running.
                if (!needsRefresh) {
                    if (responseData != null) {
                        hideShimmer()
                        var temp = ArrayList<HomeTripsResult>()
                        // temp is only an alias of responseData.result. allTrips is later pointed
                        // at that same list, so the "Total" tab shows the response list itself.
                        // allTrips may still be AppSingleton's list, so it is replaced, not cleared.
                        temp = responseData.result
                        allTrips = ArrayList()
                        trackedTrips.clear()
                        notTrackedTrips.clear()
                        var i = 0
                        val len = temp.size
                        while (i < len) {
                            if (temp[i].isTracked) {
                                trackedTrips.add(temp[i])
                            } else {
                                notTrackedTrips.add(temp[i])
                            }
                            i++
                        }
                        allTrips = responseData.result
                        // The tab labels carry the counts, e.g. 12 trips with 5 tracked gives
                        // "Total Trips\n(12)", "Tracked\n(5)" and "Not Tracked\n(7)".
                        tabLayout!!.getTabAt(0)!!.text = "Total Trips\n(" + allTrips.size + ")"
                        tabLayout!!.getTabAt(1)!!.text = "Tracked\n(" + trackedTrips.size + ")"
                        tabLayout!!.getTabAt(2)!!.text = "Not Tracked\n(" + notTrackedTrips.size + ")"
                        // The adapter is set here directly because selecting tab 0 when it is
                        // already selected fires only the empty onTabReselected, which would leave
                        // the old adapter showing.
                        adapter = HistoryAdapter(responseData.result, activity!!, hostFragment)
                        homeList.setAdapter(adapter)
                        tabLayout!!.getTabAt(0)!!.select()
                    } else {
                        hideShimmer()
                    }
                }
            }
        })
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    /**
     * Filters whatever adapter the list holds now. Before any adapter is set, the cast result is
     * null, and the exception from !! is caught and ignored.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        try {
            val adapt = homeList.getAdapter() as HistoryAdapter?
            adapt!!.filter.filter(charSequence)
        } catch (e: java.lang.Exception) {
        }
    }

    override fun afterTextChanged(editable: Editable) {}
    /**
     * Opens the trip in TripDetailsActivity. onActivityResult uses the request code to tell this
     * result apart from the filter screen's.
     */
    override fun onNavigateClick(trip: HomeTripsResult) {
        val detail = Intent(activity, TripDetailsActivity::class.java)
        val detailWrapper: TripDetailWrapper = TripDetailWrapper()
        detailWrapper.data = trip
        detail.putExtra("trip", detailWrapper)
        startActivityForResult(detail, tripDetailsRequestCode)
    }

    /**
     * Shows the trip in a TripDetailDialog inside the child fragment manager. Any dialog already
     * under the "dialog_" tag is removed first, so at most one is open. The transaction goes on
     * the back stack, so popping it closes the dialog.
     */
    override fun onItemClick(trip: HomeTripsResult) {
        val detailWrapper: TripDetailWrapper = TripDetailWrapper()
        detailWrapper.setFetchData(false)
        detailWrapper.tripId = trip._id
        detailWrapper.data = trip
        val args = Bundle()
        args.putSerializable("trip", detailWrapper)
        val detailfragment = TripDetailDialog()
        detailfragment.setArguments(args)
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        detailfragment.show(ft, "dialog_")
    }

    /**
     * Sends the screen title "HISTORY" on the "title_broadcast" action through the activity's
     * LocalBroadcastManager.
     */
    private fun broadcastTitle() {
        val i = Intent("title_broadcast")
        i.putExtra("title", "HISTORY")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(i)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_filters -> {
                // The current AppSingleton filters are saved to Preferences before FilterActivity
                // opens.
                Preferences.saveFilters(activity, AppSingleton.getInstance().filters)
                startActivityForResult(Intent(activity, FilterActivity::class.java), filtersRequestCode)
            }
            R.id.fl_sel_1 -> selectDateRange(7)
            R.id.fl_sel_2 -> selectDateRange(30)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode 0 is Activity.RESULT_CANCELED. Any other result from the filter screen
        // fetches again with the saved filters, and the following onResume skips its reload.
        if (requestCode == filtersRequestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled filter screen triggers no fetch; the activity is handed back to
                // AppSingleton and the next onResume only reselects the tab.
                AppSingleton.getInstance().setActivity(activity)
                needsRefresh = false
            } else {
                fetchTrips()
                needsRefresh = false
            }
        } else if (requestCode == tripDetailsRequestCode) {
            if (resultCode == Activity.RESULT_CANCELED) needsRefresh = false
        }
    }

    /**
     * Uses a delayed transition on the saved container so the icon animates in or out; GONE also
     * removes its space from the layout.
     */
    fun setFiltersVisible(visible: Boolean) {
        TransitionManager.beginDelayedTransition(container)
        filtersIcon.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    private fun showFiltersLayout() {
        filtersLayout.setVisibility(View.VISIBLE)
    }

    /**
     * Looks up the pages by the order set in setupGraphPager and passes the new range to each of
     * them with the flag true.
     */
    private fun updateGraphs(startDate: Long, endDate: Long) {
        val adapter = graphPager.getAdapter() as TabPagerAdapter?
        val totalGraph = adapter!!.getItem(0) as GraphFragment
        val delayedGraph = adapter.getItem(2) as GraphFragment
        val counters = adapter.getItem(1) as HistoryCountersFragment
        totalGraph.setRange(startDate, endDate, true)
        delayedGraph.setRange(startDate, endDate, true)
        counters.updateRange(startDate, endDate, true)
    }

    /**
     * Only 7 and 30 change the highlighted button and the dates. Any other value keeps the
     * previous startDate and endDate but still fetches and updates the graphs. The fetch runs
     * before the graphs update, so the shimmer shows first.
     */
    private fun selectDateRange(days: Int) {
        when (days) {
            7 -> {
                dateSel1Layout.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.round_bright_blue))
                sel1Text.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                dateSel2Layout.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.border_bright_blue))
                sel2Text.setTextColor(ContextCompat.getColor(activity!!, R.color.blue_bright))
                startDate = daysAgoMillis(days)
                endDate = System.currentTimeMillis()
            }
            30 -> {
                dateSel1Layout.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.border_bright_blue))
                sel1Text.setTextColor(ContextCompat.getColor(activity!!, R.color.blue_bright))
                dateSel2Layout.setBackground(ContextCompat.getDrawable(activity!!, R.drawable.round_bright_blue))
                sel2Text.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                startDate = daysAgoMillis(days)
                endDate = System.currentTimeMillis()
            }
        }
        fetchTrips()
        updateGraphs(startDate, endDate)
    }

    /**
     * Counts back in the local calendar and then truncates to midnight. Called at 15:20 on the
     * 10th with 7, it returns 00:00:00.000 on the 3rd, so the range holds seven whole days plus
     * today up to now.
     */
    private fun daysAgoMillis(days: Int): Long {
        val recentDate = Calendar.getInstance()
        recentDate.add(Calendar.DATE, -days)
        recentDate[Calendar.HOUR_OF_DAY] = 0
        recentDate[Calendar.MINUTE] = 0
        recentDate[Calendar.SECOND] = 0
        recentDate[Calendar.MILLISECOND] = 0
        return recentDate.getTime().getTime()
    }

    /**
     * Unregisters both receivers that onViewCreated registered, so each view lifetime holds
     * exactly one registration of each.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countersReceiver)
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(filtersReceiver)
        super.onDestroyView()
    }

    companion object {
        private var screenName = "HistoryFragment"
        /**
         * Both request codes are matched in onActivityResult to route the result from the filter
         * screen or the trip detail screen.
         */
        private var filtersRequestCode = 10234
        private var tripDetailsRequestCode = 10235
    }
}
