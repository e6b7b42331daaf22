/*
 * Shows a trip summary screen: a spinner while a summary request runs, then a total count and up
 * to three bar rows for the most frequent entries. The fragment arguments "history" and "mode"
 * choose one of four summary URLs. The request body carries the start and end times stored by
 * setRange, which are 0 until it is called. onCreateView binds the views and onViewCreated reads
 * "history" before starting the first load, while setRange with reload true starts later loads.
 * The response listener fills the views only while the fragment still has a view, and it leaves
 * the seek bars disabled so they only display values.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.Bean.Summary.CounterRequest
import com.welrotec.intutracksct.Bean.Summary.SummaryResponse
import com.welrotec.intutracksct.Bean.Summary.SummaryResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Retrofit.api.ApiClient
import com.welrotec.intutracksct.Utilities.SeekTransition

/**
 * The views are held in lateinit fields assigned in onCreateView, so any method that touches them
 * before that point throws UninitializedPropertyAccessException.
 */
class GraphFragment : Fragment() {

    lateinit var tvTotal: TextView
    lateinit var tvLabel: TextView
    lateinit var tvSeek1: TextView
    lateinit var tvSeek2: TextView
    lateinit var tvSeek3: TextView
    lateinit var tvSeek1Val: TextView
    lateinit var tvSeek2Val: TextView
    lateinit var tvSeek3Val: TextView
    lateinit var seek1: SeekBar
    lateinit var seek2: SeekBar
    lateinit var seek3: SeekBar
    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout
    lateinit var ll3: LinearLayout
    lateinit var llView: LinearLayout
    lateinit var progressBar: ProgressBar
    /**
     * This is the parent that onCreateView received, kept as the scene root for every transition
     * started here.
     */
    var container: ViewGroup? = null
        private set
    /**
     * Assigned once in onCreate from the application's API client; the !! throws there if no
     * client is available.
     */
    lateinit var apiUtility: APIUtility
    /**
     * startTime and endTime go into the CounterRequest body of every load and are only changed by
     * setRange.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Read from the arguments in onViewCreated before the first load, so that load already uses
     * the right URL; it is false until then.
     */
    var history: Boolean = false
        private set
    /**
     * True between onResume and onPause.
     */
    var resumed = false
        private set
    /**
     * Copied from the "mode" argument on each load and read back by the listener to choose the
     * label; it keeps its old value when the argument is neither 1 nor 2.
     */
    var mode = 1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! requires the fragment to be attached; TAG is passed as both the screen name
        // and the class override.
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)
        apiUtility = IntuApplication.getApiClient()!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_graph, container, false)

        this.container = container
        tvTotal = view.findViewById(R.id.tv_no_of_trips)
        tvLabel = view.findViewById(R.id.tv_total_lable)

        tvSeek1 = view.findViewById(R.id.tv_seek1)
        tvSeek2 = view.findViewById(R.id.tv_seek2)
        tvSeek3 = view.findViewById(R.id.tv_seek3)

        tvSeek1Val = view.findViewById(R.id.tv_seek1val)
        tvSeek2Val = view.findViewById(R.id.tv_seek2val)
        tvSeek3Val = view.findViewById(R.id.tv_seek3val)

        seek1 = view.findViewById(R.id.seek1)
        seek2 = view.findViewById(R.id.seek2)
        seek3 = view.findViewById(R.id.seek3)
        llView = view.findViewById(R.id.ll_view)

        ll1 = view.findViewById(R.id.ll_seek1)
        ll2 = view.findViewById(R.id.ll_seek2)
        ll3 = view.findViewById(R.id.ll_seek3)

        progressBar = view.findViewById(R.id.progress)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment must be created with arguments, otherwise the !! throws; a missing
        // "history" key reads as false.
        history = arguments!!.getBoolean("history")
        loadSummary()
    }

    /**
     * Each call shows the spinner and sends a new request. Nothing ties a response to the call
     * that sent it, so with two loads in flight the views show whichever response is handled last.
     */
    private fun loadSummary() {
        showProgress()
        // When the "mode" argument is neither 1 nor 2, including when it is absent and reads 0, no
        // branch assigns this, so it stays empty.
        var url = ""

        // Mode 1 asks for all trips and mode 2 for delayed ones, and history switches from running
        // to finished trips; for example, history true with mode 2 gives
        // "trips/summary?running=false&delayed=true".
        when (arguments!!.getInt("mode")) {
            1 -> {
                mode = 1
                url = if (history)
                    ApiClient.getBaseUrl() + "trips/summary?running=false"
                else
                    ApiClient.getBaseUrl() + "trips/summary?running=true&delayed=false"
            }
            2 -> {
                mode = 2
                url = if (history)
                    ApiClient.getBaseUrl() + "trips/summary?running=false&delayed=true"
                else
                    ApiClient.getBaseUrl() + "trips/summary?running=true&delayed=true"
            }
        }

        // The activity is resolved when the call is made, so a reload through setRange while the
        // fragment is detached throws at activity!!.
        apiUtility.getSummary(
            activity!!,
            CounterRequest(startTime, endTime),
            url,
            object : APIUtility.ResponseListener<SummaryResponse?> {
                @SuppressLint("SetTextI18n")
                override fun onResult(response: SummaryResponse?) {
                    // Results arriving after the view is gone are ignored; a new view loads
                    // again. A paused view still takes them, so its spinner never stays.
                    if (view != null) {
                        hideProgress()
                        // An empty result list reads as the summary of no trips: a total of 0 and
                        // no rows.
                        if (response!!.result.isEmpty()) response.result.add(SummaryResult())
                        // The label depends on mode and history: mode 1 shows graph_total for
                        // history and graph_trips for live trips, and mode 2 shows
                        // graph_delayed_trips in both cases. The number shown is always
                        // total_trips.
                        when (mode) {
                            1 -> if (history) {
                                tvLabel.text = getString(R.string.graph_total)
                                // Every branch reads result[0], which the check above ensures.
                                tvTotal.text = response!!.result[0]!!.total_trips.toString()
                            } else {
                                tvLabel.text = getString(R.string.graph_trips)
                                tvTotal.text = response!!.result[0]!!.total_trips.toString()
                            }
                            2 -> if (history) {
                                tvLabel.text = getString(R.string.graph_delayed_trips)
                                tvTotal.text = response!!.result[0]!!.total_trips.toString()
                            } else {
                                tvLabel.text = getString(R.string.graph_delayed_trips)
                                tvTotal.text = response!!.result[0]!!.total_trips.toString()
                            }
                        }

                        // Starting the transition before any visibility changes lets the rows that
                        // are shown or hidden below animate.
                        TransitionManager.beginDelayedTransition(container)

                        // One row per most frequent entry, up to three
                        when (response!!.result[0]!!.most_frequent.size) {

                            1 -> {
                                animateSeekBar(
                                    response.result[0]!!.most_frequent[0].percentage,
                                    seek1)
                                tvSeek1Val.text =
                                    response.result[0]!!.most_frequent[0].count.toString()
                                // The row title is type and name in upper case; for example, type
                                // "route" and name "a1" give "ROUTE : A1".
                                tvSeek1.text = (response.result[0]!!.most_frequent[0].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[0].name.uppercase())

                                ll1.visibility = View.VISIBLE
                                ll2.visibility = View.GONE
                                ll3.visibility = View.GONE
                            }
                            2 -> {
                                animateSeekBar(
                                    response.result[0]!!.most_frequent[0].percentage,
                                    seek1)
                                tvSeek1Val.text =
                                    response.result[0]!!.most_frequent[0].count.toString()
                                tvSeek1.text = (response.result[0]!!.most_frequent[0].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[0].name.uppercase())

                                animateSeekBar(
                                    response.result[0]!!.most_frequent[1].percentage,
                                    seek2)
                                tvSeek2Val.text =
                                    response.result[0]!!.most_frequent[1].count.toString()
                                tvSeek2.text = (response.result[0]!!.most_frequent[1].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[1].name.uppercase())

                                ll1.visibility = View.VISIBLE
                                ll2.visibility = View.VISIBLE
                                ll3.visibility = View.GONE
                            }
                            3 -> {
                                animateSeekBar(
                                    response.result[0]!!.most_frequent[0].percentage,
                                    seek1)
                                tvSeek1Val.text =
                                    response.result[0]!!.most_frequent[0].count.toString()
                                tvSeek1.text = (response.result[0]!!.most_frequent[0].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[0].name.uppercase())

                                animateSeekBar(
                                    response.result[0]!!.most_frequent[1].percentage,
                                    seek2)
                                tvSeek2Val.text =
                                    response.result[0]!!.most_frequent[1].count.toString()
                                tvSeek2.text = (response.result[0]!!.most_frequent[1].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[1].name.uppercase())

                                animateSeekBar(
                                    response.result[0]!!.most_frequent[2].percentage,
                                    seek3)
                                tvSeek3Val.text =
                                    response.result[0]!!.most_frequent[2].count.toString()
                                tvSeek3.text = (response.result[0]!!.most_frequent[2].type.uppercase()
                                        + " : " + response.result[0]!!.most_frequent[2].name.uppercase())

                                ll1.visibility = View.VISIBLE
                                ll2.visibility = View.VISIBLE
                                ll3.visibility = View.VISIBLE
                            }
                            // With no entries, only the total is shown and all three rows are
                            // hidden.
                            0 -> {
                                ll1.visibility = View.GONE
                                ll2.visibility = View.GONE
                                ll3.visibility = View.GONE
                            }
                        }

                        // Disabling the bars after each load stops the user from dragging them, so
                        // they always show the server's percentages.
                        seek1.isEnabled = false
                        seek2.isEnabled = false
                        seek3.isEnabled = false
                    }
                }
            })
    }

    /**
     * Swaps the spinner for the content area; showProgress does the reverse. The two are called in
     * that order on each load.
     */
    fun hideProgress() {
        progressBar.visibility = View.GONE
        llView.visibility = View.VISIBLE
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
        llView.visibility = View.GONE
    }

    /**
     * The percentage is clamped to 0..100 before it is set; for example, 130 becomes 100 and -5
     * becomes 0. SeekTransition animates the progress change within the container.
     */
    private fun animateSeekBar(value: Int, seekBar: SeekBar) {
        TransitionManager.beginDelayedTransition(container, SeekTransition())
        seekBar.progress = Math.max(0, Math.min(100, value))
    }

    /**
     * With reload false the range is only stored for the next load. With reload true the views
     * must already be bound, since showProgress touches progressBar. If it is called before
     * onViewCreated, history is still false.
     */
    fun setRange(startTime: Long, endTime: Long, reload: Boolean) {
        this.startTime = startTime
        this.endTime = endTime

        if (reload)
            loadSummary()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    companion object {
        private val TAG = "GraphFragment"
    }

}
