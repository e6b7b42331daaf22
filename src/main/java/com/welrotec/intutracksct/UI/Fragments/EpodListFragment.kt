/*
 * Fetches EPOD records from the API and shows them in a list split into Total, Open and Closed
 * tabs, with search, pull-to-refresh and a date-range picker. onCreateView wires the views and
 * tabs, and onResume triggers loadEpods. loadEpods asks for the startDate..endDate range, rebuilds
 * the three lists, puts counts on the tab labels and shows the Total list. Choosing a tab swaps in
 * a new EpodListAdapter over the matching list, and search text filters whichever adapter is
 * current. Adapter actions are passed on to the host activity, which must implement
 * EpodListListener.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.Epod.EpodListResult
import com.welrotec.intutracksct.Bean.Epod.EpodResponse
import com.welrotec.intutracksct.Bean.Summary.CounterRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Retrofit.api.SharedProgressDialog
import com.welrotec.intutracksct.UI.adapters.EpodListAdapter
import com.welrotec.intutracksct.Utilities.AppUtils
import java.util.Calendar

/**
 * The fragment is its own search TextWatcher, swipe-refresh listener and adapter ActionListener,
 * and it hands itself (through `fragment`) to every adapter it creates.
 */
class EpodListFragment : Fragment(), TextWatcher,
    SwipeRefreshLayout.OnRefreshListener, EpodListAdapter.ActionListener {

    companion object {
        private val screenName = "EpodListFragment"
    }

    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var searchField: EditText
    private var tabLayout: TabLayout? = null
    lateinit var calendarText: TextView
    /**
     * Index of the tab last chosen: 0 is Total, 1 is Open and 2 is Closed. onResume reselects it
     * when no reload is needed.
     */
    private var selectedTab = 0
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * EpodListListener throws ClassCastException on attach.
     */
    lateinit var callback: EpodListListener
    /**
     * Assigned in onViewCreated and passed to each new adapter. It must be set before any tab is
     * selected or any load result arrives.
     */
    lateinit var fragment: Fragment


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment = this
        sendTitleBroadcast()
    }

    private var apiUtility: APIUtility? = null
    /**
     * loadEpods replaces allEpods with the response's list. openEpods and closedEpods are instead
     * cleared and refilled in place, so they can stay val.
     */
    var allEpods = ArrayList<EpodListResult>()
    val openEpods = ArrayList<EpodListResult>()
    val closedEpods = ArrayList<EpodListResult>()
    /**
     * Starts true so the first onResume loads. onPause sets it again, so each return to the screen
     * reloads.
     */
    private var needsReload = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, screenName, screenName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epod_list, container, false)
        apiUtility = IntuApplication.getApiClient()
        tabLayout = view.findViewById(R.id.tabs)
        searchField = view.findViewById(R.id.et_search)
        searchField.addTextChangedListener(this)

        swipeRefreshLayout = view.findViewById(R.id.sr_swipe)
        swipeRefreshLayout.setOnRefreshListener(this)

        calendarText = view.findViewById(R.id.tv_calendar)
        recyclerView = view.findViewById(R.id.rv_epod_list)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        calendarText.setOnClickListener { showDatePicker() }

        setupTabs()
        return view
    }

    /**
     * Range bounds in epoch milliseconds from the picker. 0 means no range is chosen; onRefresh
     * restores that, and loadEpods then leaves the date label as it is.
     */
    var startDate: Long? = 0L
    var endDate: Long? = 0L

    /**
     * Opens a date-range picker preset to today..today. Confirming stores both ends and reloads
     * with the loader shown, and the label is updated once the result arrives.
     */
    fun showDatePicker() {
        val builder: MaterialDatePicker.Builder<androidx.core.util.Pair<Long, Long>> =
            MaterialDatePicker.Builder.dateRangePicker()

        val today = Calendar.getInstance()
        builder.setSelection(
            androidx.core.util.Pair(
                today.timeInMillis, today.timeInMillis
            )
        )

        builder.setTitleText("SELECT A DATE")

        val materialDatePicker = builder.build()
        // Needs an attached activity; the !! throws if this runs after detach.
        materialDatePicker.show(activity?.supportFragmentManager!!, materialDatePicker.toString())

        // Cancelling the picker dismisses `SharedProgressDialog`.
        materialDatePicker.addOnNegativeButtonClickListener { SharedProgressDialog.dismiss() }

        materialDatePicker.addOnPositiveButtonClickListener(object :
            MaterialPickerOnPositiveButtonClickListener<androidx.core.util.Pair<Long, Long>> {
            override fun onPositiveButtonClick(date: androidx.core.util.Pair<Long, Long>) {
                startDate = date.first
                endDate = date.second
                loadEpods(true)
            }
        })
    }

    private fun setupTabs() {

        // The tab order must match positions 0, 1 and 2 used in onTabSelected and in the getTabAt
        // calls in loadEpods.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Total"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Open"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Closed"))
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                when (tab.position) {
                    0 -> {
                        // Each selection builds a fresh adapter over that tab's list.
                        recyclerView.adapter = EpodListAdapter(activity!!, fragment, allEpods)
                        selectedTab = 0
                    }
                    1 -> {
                        recyclerView.adapter =
                            EpodListAdapter(activity!!, fragment, openEpods)
                        selectedTab = 1
                    }
                    2 -> {
                        recyclerView.adapter =
                            EpodListAdapter(activity!!, fragment, closedEpods)
                        selectedTab = 2
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Pull-to-refresh clears any chosen range, resets the label and reloads without the loader,
     * since the swipe indicator is already showing.
     */
    override fun onRefresh() {
        startDate = 0L
        endDate = 0L
        calendarText.text = "Today"
        loadEpods(false)
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * The ?. calls skip filtering while no adapter has been set yet.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        (recyclerView.adapter as EpodListAdapter?)?.filter?.filter(charSequence)
    }

    override fun afterTextChanged(editable: Editable) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as EpodListListener
    }

    /**
     * Adapter callbacks go straight to the host: a tapped record goes to onEpodSelected and a
     * position goes to onTabChanged.
     */
    override fun onItemAction(data: EpodListResult) {
        callback.onEpodSelected(data)
    }

    override fun onEpodAction(position: Int) {
        callback.onTabChanged(position)
    }

    interface EpodListListener {
        fun onTabChanged(position: Int)
        fun onEpodSelected(data: EpodListResult)
    }

    private fun sendTitleBroadcast() {
        // Local broadcast asking any "title_broadcast" receiver to show "EPOD" as the title. It
        // requires an attached activity.
        val intent = Intent("title_broadcast")
        intent.putExtra("title", "EPOD")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    /**
     * Sends the current range as a CounterRequest; the !! on startDate and endDate throws if
     * either was set to null. All UI updates happen in the response listener.
     */
    fun loadEpods(showLoader: Boolean) {
        apiUtility!!.getEpod(activity!!, showLoader, CounterRequest(startDate!!, endDate!!),
            object : APIUtility.ResponseListener<EpodResponse> {
                override fun onResult(data: EpodResponse?) {
                    swipeRefreshLayout.isRefreshing = false

                    // The label shows the range only when a bound is positive. For example, after
                    // onRefresh both are 0 and the label stays "Today".
                    if (startDate!! > 0 || endDate!! > 0) {
                        calendarText.text = AppUtils.formatShortDate(
                            startDate!!
                        ) + " - " + AppUtils.formatShortDate(endDate!!)
                    }

                    openEpods.clear()
                    allEpods.clear()
                    closedEpods.clear()
                    // A null response throws here, after the lists have already been cleared.
                    allEpods = data!!.result

                    // Each record goes into exactly one of closed (isDone) or open, so Open plus
                    // Closed equals Total. For example, 5 records with 2 done give Total (5), Open
                    // (3), Closed (2).
                    for (epod in data.result) {
                        if (epod.epod.isDone) {
                            closedEpods.add(epod)
                        } else {
                            openEpods.add(epod)
                        }
                    }
                    tabLayout!!.getTabAt(0)!!.text = "Total\n(" + allEpods.size + ")"
                    tabLayout!!.getTabAt(1)!!.text = "Open\n(" + openEpods.size + ")"
                    tabLayout!!.getTabAt(2)!!.text = "Closed\n(" + closedEpods.size + ")"
                    // If tab 0 is already selected, select() reaches the empty onTabReselected
                    // instead of onTabSelected, so the adapter is set explicitly below.
                    tabLayout!!.getTabAt(0)!!.select()
                    recyclerView.adapter =
                        EpodListAdapter(activity!!, fragment, allEpods)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reload after a pause (or on first show), otherwise restore the last selected tab
        if (needsReload) loadEpods(true) else tabLayout!!.getTabAt(selectedTab)!!.select()
        // Cleared after either branch, so only a pause brings the next resume back to a reload.
        needsReload = false
    }

    override fun onPause() {
        super.onPause()
        needsReload = true
    }
}
