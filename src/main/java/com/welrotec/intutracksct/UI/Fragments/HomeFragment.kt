/*
 * Shows the live dashboard: a three-page pager of graphs and counters above the running trips,
 * fetched with the current filters. The counter tiles turn the pager through COUNTERS broadcasts,
 * which the fragment receives between onViewCreated and onDestroyView. The search field filters
 * the trips adapter once the response has created it. Tapping a trip leaves the fragment: a card
 * opens TripDetailsActivity and the map icon opens TripDetailDialog.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.Filters.FilterRequest
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResponse
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.UI.adapters.HomeTripsAdapter
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton

/**
 * The running trips: the live graphs and counters in a pager over the list of trips. A card opens
 * the trip's details, its map icon the trip dialog. Pages as in HistoryFragment: 0 the mode 1 graph,
 * 1 the counters, 2 the mode 2 graph, and the counter tiles' COUNTERS broadcasts turn them.
 */
class HomeFragment : Fragment(), HomeTripsAdapter.HomeTripsListener, TextWatcher {
    lateinit var graphPager: ViewPager
    lateinit var tripList: RecyclerView

    private val countersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing mode extra counts as 1. Any value other than 1 or 2 leaves the page
            // unchanged.
            when (intent.getIntExtra("mode", 1)) {
                1 -> graphPager.currentItem = 0
                2 -> graphPager.currentItem = 2
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        graphPager = view.findViewById(R.id.graph_pager)
        val adapter = TabPagerAdapter(childFragmentManager)
        adapter.addFragment(graph(1), "")
        adapter.addFragment(CounterFragment(), "")
        adapter.addFragment(graph(2), "")
        graphPager.adapter = adapter
        // Opens on the counters page, which sits between the two graphs.
        graphPager.currentItem = 1
        // With three pages, a limit of 3 keeps both graphs and the counters alive while swiping,
        // so their views are not rebuilt.
        graphPager.offscreenPageLimit = 3
        tripList = view.findViewById(R.id.rv_home)
        tripList.layoutManager = LinearLayoutManager(activity)
        view.findViewById<EditText>(R.id.et_search).addTextChangedListener(this)
        return view
    }

    private fun graph(mode: Int) = GraphFragment().apply {
        arguments = Bundle().apply {
            putInt("mode", mode)
            putBoolean("history", false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(countersReceiver, IntentFilter("COUNTERS"))
        // The request uses whatever filters AppSingleton holds at this moment, and nothing here
        // reloads the list when those filters change later.
        val filter = FilterRequest(AppSingleton.getInstance().filters, 0, 0)
        IntuApplication.getApiClient()!!.getHomeTrips(requireActivity(), filter, object : APIUtility.ResponseListener<HomeTripsResponse> {
            override fun onResult(result: HomeTripsResponse?) {
                // The adapter is created only when the response arrives. Until then onTextChanged
                // finds no adapter, and typing in the search box has no effect.
                tripList.adapter = HomeTripsAdapter(result!!.result, requireActivity(), this@HomeFragment)
            }
        })
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated. A view rebuilt from the back stack
        // therefore registers the receiver once again, not twice.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(countersReceiver)
        super.onDestroyView()
    }

    override fun onTripMapClick(trip: HomeTripsResult?) {
        val wrapper = TripDetailWrapper()
        // The dialog's wrapper carries both the trip's id and its data.
        wrapper.tripId = trip!!._id
        wrapper.data = trip
        val dialog = TripDetailDialog()
        dialog.arguments = Bundle().apply { putSerializable("trip", wrapper) }
        dialog.show(childFragmentManager, "dialog_")
    }

    override fun onTripClick(trip: HomeTripsResult?) {
        val wrapper = TripDetailWrapper()
        // Only data is set, with no tripId, so TripDetailsActivity can only show the trip as
        // passed.
        wrapper.data = trip
        startActivity(Intent(activity, TripDetailsActivity::class.java).putExtra("trip", wrapper))
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        (tripList.adapter as HomeTripsAdapter?)?.filter?.filter(s)
    }

    override fun afterTextChanged(s: Editable) {}
}
