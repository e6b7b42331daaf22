/*
 * Shows trip counters fetched from the API, with a shimmer placeholder while the request runs,
 * then fills the counter texts, two read-only seek bars with their percentages and the halts list
 * from the first result entry. Views are bound in onCreateView before onViewCreated calls
 * loadData, so the lateinit views exist when the response callback writes to them. Taps on the two
 * upper tiles send a local broadcast with action "COUNTERS" and a mode extra. A tap on the halts
 * tile opens a dialog over the halts kept in the shared halts field, which only a non-empty
 * response list replaces.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welrotec.intutracksct.Bean.Login.User
import com.welrotec.intutracksct.Bean.Summary.CounterResponse
import com.welrotec.intutracksct.Bean.Summary.CounterResult
import com.welrotec.intutracksct.Bean.Summary.Halts
import com.welrotec.intutracksct.prefs.Preferences
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.HaltsAdapter

class CounterFragment: Fragment(), View.OnClickListener {
    lateinit var haltsLayout: LinearLayout
    lateinit var inTransitLayout: LinearLayout
    lateinit var endedLayout: LinearLayout
    private var container: ViewGroup? = null
    lateinit var endedText: TextView
    lateinit var inTransitText:TextView
    lateinit var scheduledPercentText: TextView
    lateinit var inTransitPercentText: TextView
    lateinit var scheduledSeekBar: SeekBar
    lateinit var contentLayout: LinearLayout
    private var resumed: Boolean = false
    lateinit var inTransitSeekBar: SeekBar
    /**
     * Starts empty, so the halts tile does nothing until a response with at least one halt has
     * arrived.
     */
    private var halts = ArrayList<Halts>()
    private var shimmerLayout: ShimmerFrameLayout? = null
    lateinit var apiUtility:APIUtility
    /**
     * Keeps the caller's list instance itself, so later changes to that list show up in the next
     * dialog.
     */
    fun setHalts(halts: ArrayList<Halts>){
        this.halts = halts
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The analytics call needs the activity, so it is skipped when the fragment is not
        // attached.
        if (activity != null) {
            IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)
        }
        // Must be set here, before onViewCreated runs loadData, which reads it.
        apiUtility = IntuApplication.getApiClient()!!
    }
    /**
     * Negative counts show as "NA". For example, -1 gives "NA" and 0 gives "0".
     */
    fun setCountText(textView: TextView, count: Int) {
        if (count < 0) {
            textView.text = "NA"
        } else {
            textView.text = count.toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(R.layout.fragment_counters, container, false)

        // setupViews
        inTransitLayout = view!!.findViewById<LinearLayout>(R.id.ll_upper_left)
        // All three clickable tiles share this fragment as listener; onClick tells them apart by
        // view id.
        inTransitLayout.setOnClickListener(this)
        endedLayout = view!!.findViewById<LinearLayout>(R.id.ll_upper_right)
        endedLayout.setOnClickListener(this)
        endedText = view!!.findViewById(R.id.tv_cc_delayed)
        inTransitText = view!!.findViewById(R.id.tv_cc_running)
        shimmerLayout = view!!.findViewById(R.id.shimmer_view_container)

        reachingTodayText = view.findViewById(R.id.tv_cc_reaching_today)
        totalDistanceText = view.findViewById(R.id.tv_cc_total_distance)
        totalHaltsText = view.findViewById(R.id.tv_cc_halts)
        completedTripsText = view.findViewById(R.id.tv_cc_completed_trips)
        scheduledSeekBar = view.findViewById(R.id.seek_delayed)
        inTransitSeekBar = view.findViewById(R.id.seek_running)
        scheduledPercentText = view.findViewById(R.id.perc_delayed)
        inTransitPercentText = view.findViewById(R.id.perc_running)
        haltsLayout = view.findViewById<LinearLayout>(R.id.ll_halts)
        haltsLayout.setOnClickListener(this)
        this.container = container
        contentLayout = view.findViewById<LinearLayout>(R.id.ll_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }
    override fun onClick(view: View) {

        // A new intent is built for each click; only the two upper tiles send it.
        val intent = Intent("COUNTERS")
        when(view.id){
            R.id.ll_upper_left -> {
                // The left tile, bound to inTransitLayout, sends mode 1; the right tile, bound to
                // endedLayout, sends mode 2.
                intent.putExtra("mode", 1)
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(
                    intent
                )
            }
            R.id.ll_upper_right ->{

                intent.putExtra("mode", 2)
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(
                    intent
                )
            }
            R.id.ll_halts -> {
                // The stored user must have a config, because the !! on the next line throws when
                // it is null.
                val user: User = Preferences.loadUser(activity)
                // no halts dialog in covid mode
                if(!user.config!!.isCovid && halts.size > 0){
                    showHaltsDialog(halts)
                }
            }
        }
    }
    /**
     * The shimmer stays visible until a response arrives, or until onResume shows the content.
     */
    private fun loadData(){
        showShimmer()
        apiUtility.getCounters(activity!!, object : APIUtility.ResponseListener<CounterResponse?> {
                    override fun onResult(data: CounterResponse?) {
                        // Data from a response that arrives after the view is gone is dropped; a
                        // new view loads again. A paused view still takes it.
                        if (view == null) return
                        showContent()
                        // Only the first result entry is read; a null response or an empty result
                        // list shows every counter as 0.
                        val response = data?.result?.firstOrNull() ?: CounterResult()
                        setCountText(endedText, response.delayed);
                        setCountText(inTransitText, response.total_trips)
                        setCountText(reachingTodayText, response.reaching_today)
                        // The distance text view shows the total_weight field of the result.
                        setCountText(totalDistanceText, response.total_weight)
                        setCountText(totalHaltsText, response.total_halts)
                        setCountText(completedTripsText, response.completed_trips)

                        // Both bars and labels use the same percentage value. For example, 35 puts
                        // the bar at 35 and the label at "35%"; the bar itself clamps values
                        // outside its range.
                        scheduledSeekBar.setProgress(response.delayed_percentage)
                        inTransitSeekBar.setProgress(response.in_transit_percentage)
                        // The bars only display values, so they are disabled to stop the user from
                        // dragging them.
                        inTransitSeekBar.setEnabled(false)
                        scheduledSeekBar.setEnabled(false)
                        scheduledPercentText.text = response.delayed_percentage.toString()+"%"
                        inTransitPercentText.text = response.in_transit_percentage.toString()+"%"

                        // An empty list keeps the halts from an earlier response instead of
                        // clearing them.
                        if (response.halts.size > 0)
                            setHalts(response.halts)

                    }
                })
    }
    override fun onResume() {
        super.onResume()
        showContent()
        resumed = true
    }
    override fun onPause() {
        super.onPause()
        resumed = false
    }
    /**
     * Shimmer and content are shown one at a time; this and showContent always switch both
     * together.
     */
    private fun showShimmer(){
        shimmerLayout!!.visibility = View.VISIBLE
        shimmerLayout!!.startShimmer()
        contentLayout.visibility = View.GONE
    }
    /**
     * Called both from the response callback and from onResume, and also stops the shimmer
     * animation.
     */
    fun showContent(){
        shimmerLayout!!.visibility = View.GONE
        shimmerLayout!!.stopShimmer()
        contentLayout.visibility = View.VISIBLE
    }
    lateinit var reachingTodayText:TextView
    lateinit var totalDistanceText:TextView
    lateinit var totalHaltsText:TextView
    lateinit var completedTripsText:TextView
    /**
     * Builds a new dialog on each tap. It closes through the close icon, or by back or an outside
     * touch because it is cancelable.
     */
    private fun showHaltsDialog(halts: ArrayList<Halts>){
        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.dialog_halts)
        val haltsRecyclerView = dialog.findViewById<RecyclerView>(R.id.rv_halts)
        dialog.findViewById<ImageView>(R.id.iv_halts_close).setOnClickListener(
                DismissClickListener(dialog)
        )

        haltsRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        haltsRecyclerView.adapter = HaltsAdapter(activity!!,halts)

        dialog.setCancelable(true)
        // The window is sized after setContentView: full width and height wrapping the list. The
        // transparent window background leaves only the layout's own background visible.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }

    companion object {
        private val TAG: String = "CounterFragment"
    }
}
