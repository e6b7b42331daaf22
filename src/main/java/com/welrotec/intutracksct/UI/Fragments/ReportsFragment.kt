/*
 * Fetches the analytics main counters once the view exists and shows them as cards in a horizontal
 * list. The counter adapter gets this fragment as its callback and hands it a tapped card's
 * contributors, which then fill the vertical list below. Both lists get their layout managers in
 * onCreateView. onViewCreated and onContributorsSelected depend on that and would fail if they ran
 * before it.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Analytics.MainCountersResponse
import com.welrotec.intutracksct.Bean.Analytics.MajorContributorsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Retrofit.api.ApiClient
import com.welrotec.intutracksct.UI.adapters.ReportsCounterAdapter
import com.welrotec.intutracksct.UI.adapters.ReportsSeekAdapter

/**
 * The main counters as cards; a tapped card shows its major contributors below.
 */
class ReportsFragment : Fragment(), ReportsCounterAdapter.ReportsCounterAdapterCallback {
    lateinit var counterList: RecyclerView
    lateinit var contributorList: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reports, container, false)
        counterList = view.findViewById(R.id.rv_report_params)
        // The counter cards scroll sideways; the contributor list below uses the default vertical
        // orientation.
        counterList.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        contributorList = view.findViewById(R.id.rv_graphs)
        contributorList.layoutManager = LinearLayoutManager(activity)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The URL is the API base URL followed by "analytics/main_counters". A new counter adapter
        // is built from the response's result on each answer.
        IntuApplication.getApiClient()!!.getMainCounters(requireActivity(), ApiClient.getBaseUrl() + "analytics/main_counters",
            object : APIUtility.ResponseListener<MainCountersResponse> {
                override fun onResult(result: MainCountersResponse?) {
                    counterList.adapter = ReportsCounterAdapter(requireActivity(), this@ReportsFragment, result!!.result)
                }
            })
    }

    /**
     * Each call swaps in a new adapter, so only the most recently tapped card's contributors are
     * shown.
     */
    override fun onContributorsSelected(contributors: ArrayList<ArrayList<MajorContributorsResult>>) {
        contributorList.adapter = ReportsSeekAdapter(requireActivity(), contributors)
    }
}
