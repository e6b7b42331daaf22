/*
 * Shows trip summary counters for a time range fetched from the API. onCreate gets the API client,
 * onCreateView binds the views, and onViewCreated makes the first request with the current
 * startTime and endTime. While the request is pending, a shimmer placeholder replaces the content
 * view. The response fills the text views and two disabled seek bars that split 100 percent
 * between delayed and other trips. Tapping the two upper panels sends a local "COUNTERS" broadcast
 * with a mode number for a receiver elsewhere, and updateRange changes the range and can reload.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.welrotec.intutracksct.Bean.HistoryCounters.HistoryCounterResult
import com.welrotec.intutracksct.Bean.HistoryCounters.HistoryCountersResponse
import com.welrotec.intutracksct.Bean.Summary.CounterRequest
import com.welrotec.intutracksct.Bean.Summary.Halts
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility

class HistoryCountersFragment : Fragment(),View.OnClickListener {

    private var container: ViewGroup? = null
    private lateinit var tvDelayed: TextView
    private lateinit var tvTotal: TextView
    private lateinit var tvDelayDay: TextView
    private lateinit var tvTotalDistance: TextView
    private lateinit var tvTotalHaltsHours: TextView
    private lateinit var tvUniqueSrcs: TextView
    private lateinit var tvPercDelayed: TextView
    private lateinit var tvPercTotal: TextView
    private lateinit var seekBarTotal:SeekBar
    private lateinit var seekBarDelayed:SeekBar
    private lateinit var llRunning: LinearLayout
    private lateinit var llDelayed: LinearLayout
    private lateinit var llHalts: LinearLayout
    private lateinit var llView: LinearLayout
    private var shimmerContainer: ShimmerFrameLayout? = null
    private lateinit var apiUtility:APIUtility


    /**
     * Both start at 0 until updateRange sets them. The first load in onViewCreated sends whatever
     * they hold at that moment, so updateRange(start, end, false) called before the view exists
     * sets the range for that first request.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    private val halts: ArrayList<Halts> = ArrayList()

    fun getSeekBarDelayed():SeekBar {
        return seekBarDelayed
    }

    fun getSeekBarTotal():SeekBar {
        return seekBarTotal
    }
    fun getTvDelayed(): TextView {
        return tvDelayed
    }

    fun getTvTotal(): TextView {
        return tvTotal
    }

    fun getTvDelayDay(): TextView {
        return tvDelayDay
    }

    fun getTvTotalDistance(): TextView {
        return tvTotalDistance
    }

    fun getTvTotalHaltsHours(): TextView {
        return tvTotalHaltsHours
    }

    fun getTvUniqueSrcs(): TextView {
        return tvUniqueSrcs
    }

    fun getTvPercDelayed(): TextView {
        return tvPercDelayed
    }

    fun getTvPercTotal(): TextView {
        return tvPercTotal
    }
    companion object {
        private var TAG = "HistoryCountersFragment"

        /**
         * Negative counts display as "NA". For example, -1 shows "NA" and 0 shows "0".
         */
        fun showCount(tv: TextView, cnt: Int) {
            tv.text = if (cnt < 0) "NA" else cnt.toString()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        IntuApplication.getAnalytics()!!.setCurrentScreen(requireActivity(), TAG, TAG)
        // The !! throws if the application has no API client yet, and every later load depends on
        // this field being set here.
        apiUtility= IntuApplication.getApiClient()!!

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_history_counters, container, false)
        llRunning = view.findViewById(R.id.ll_upper_left)
        llRunning.setOnClickListener(this)
        llDelayed = view.findViewById(R.id.ll_upper_right)
        llDelayed.setOnClickListener(this)
        tvDelayed = view.findViewById(R.id.tv_cc_delayed)
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);
        tvTotal = view.findViewById(R.id.tv_cc_running)
        tvDelayDay = view.findViewById(R.id.tv_cc_reaching_today)
        tvTotalDistance = view.findViewById(R.id.tv_cc_total_distance)
        tvTotalHaltsHours = view.findViewById(R.id.tv_cc_halts)
        tvUniqueSrcs = view.findViewById(R.id.tv_cc_completed_trips)
        seekBarDelayed = view.findViewById(R.id.seek_delayed)
        seekBarTotal = view.findViewById(R.id.seek_running)
        tvPercDelayed = view.findViewById(R.id.perc_delayed)
        tvPercTotal = view.findViewById(R.id.perc_running)
        llHalts=  view.findViewById(R.id.ll_halts)
        llHalts.setOnClickListener(this)
        this.container=container
        llView = view.findViewById(R.id.ll_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadCounters()
    }
    override fun onClick(v: View) {
        val intent = Intent("COUNTERS")
        // ll_halts also uses this listener but matches neither branch, so tapping it sends no
        // broadcast.
        when(v.id){

            R.id.ll_upper_left ->{
                // Mode 1 comes from the upper-left panel, which holds the total count; mode 2
                // comes from the upper-right delayed panel.
                intent.putExtra("mode", 1)
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
            }
            R.id.ll_upper_right ->{
                intent.putExtra("mode", 2)
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
            }
        }
    }
    private fun loadCounters() {

        showLoading()
        // The listener calls the fragment's getters and hideLoading, so the views bound in
        // onCreateView must still be in place when the result arrives.
        apiUtility.getHistoryCounters(
            requireActivity(),
            CounterRequest(startTime, endTime), object : APIUtility.ResponseListener<HistoryCountersResponse> {
                override fun onResult(response: HistoryCountersResponse?) {
                    handleResponse(response)
                }
                // hideLoading runs before the values are filled, so the content view reappears
                // whether or not the response carried data.
                private fun handleResponse(response: HistoryCountersResponse?) {
                    hideLoading()
                    // Only the first summary entry is shown; a null response or an empty result
                    // list shows every counter as 0.
                    val summaryResult = response?.result?.firstOrNull() ?: HistoryCounterResult()
                    showCount(getTvDelayed(), summaryResult.delayed)
                    showCount(getTvTotal(), summaryResult.total_trips)
                    showCount(getTvDelayDay(), summaryResult.delay_gt_one_day)
                    showCount(getTvTotalDistance(), summaryResult.total_weight)
                    showCount(getTvTotalHaltsHours(), summaryResult.total_halts)
                    showCount(getTvUniqueSrcs(), summaryResult.uniqueDestinations.size)

                    // The two bars and labels are complementary. For example, delayed_percentage
                    // 30 sets the delayed bar to 30 and the total bar to 70, and the labels read
                    // "30%" and "70%".
                    getSeekBarDelayed().progress = summaryResult.delayed_percentage
                    getSeekBarTotal().progress = 100 - summaryResult.delayed_percentage
                    // Both bars are disabled so they act only as indicators and cannot be dragged.
                    getSeekBarTotal().isEnabled = false
                    getSeekBarDelayed().isEnabled = false
                    getTvPercDelayed().text = ("" + summaryResult.delayed_percentage) + "%"
                    getTvPercTotal().text = ("" + (100 - summaryResult.delayed_percentage)) + "%"

                }
            })
    }
    private fun showLoading() {
        // Uses !! on the shimmer view, so this must only run after onCreateView has bound it.
        shimmerContainer!!.visibility = View.VISIBLE
        shimmerContainer!!.startShimmer()
        llView.visibility=View.GONE
    }

    fun hideLoading() {
        shimmerContainer!!.visibility = View.GONE
        shimmerContainer!!.stopShimmer()
        llView.visibility=View.VISIBLE
    }
    /**
     * With reload false the new range is only stored and is used by the next loadCounters call;
     * with true the counters are requested again at once.
     */
    fun updateRange(startTime: Long, endTime: Long,reload:Boolean) {
        this.startTime = startTime
        this.endTime = endTime
        if(reload)
            loadCounters()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
