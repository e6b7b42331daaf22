/*
 * Shows trips as rows in a RecyclerView and supports search filtering by device or status. The
 * fragment passed in is cast to TripActionListener when the adapter is built. Each row's click
 * handlers log an analytics event tagged with the trip id, then either call that listener or start
 * a dial or SMS intent. filterList keeps the list given at construction. ValueFilter matches
 * against it, and publishResults swaps the displayed list and redraws every row.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.Trips.TripsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

/**
 * The fragment argument must implement TripActionListener, or construction throws a
 * ClassCastException.
 */
class TripsListAdapter
(
    private val context: Context,
    private var list: ArrayList<TripsResult>,
    fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    // Created on the first getFilter call and reused after that.
    private var filter: ValueFilter? = null

    val listener: TripActionListener

    // The same ArrayList instance that was passed as list, not a copy; filtering always searches
    // this unfiltered list.
    private val filterList: ArrayList<TripsResult>

    init {
        // list is reassigned later by publishResults, but this field still points to the original
        // list.
        this.filterList = list
        listener = fragment as TripActionListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateItem(parent)
    }

    private fun inflateItem(parent: ViewGroup): TripViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trips_revamp, parent, false)
        return TripViewHolder(view)
    }

    // Counts the displayed list, so after a search it is the number of matches, not the total.
    override fun getItemCount() = list.size


    // Holders are recycled, so every bind sets each view's text, colour, state, visibility and
    // click handler, in both branches of each condition.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val trip = list[position]

        Log.d("ALIEN", "tripId: " + trip._id)

        // One bundle per bind, shared by every click event of this row, so all of its analytics
        // events carry the same tripId.
        var bundle = Bundle()
        bundle.putString("tripId",trip._id)

        val tripViewHolder = holder as TripViewHolder
        tripViewHolder.deviceView.text = trip.device

        tripViewHolder.truckView.text = trip.vehicle

        // Throws a NullPointerException for a trip with no lastPing; the city set below is
        // overwritten later in this method.
        val lastTrack= trip.lastPing!!
        tripViewHolder.milestoneView.text = lastTrack.city


        // A ping from earlier today shows as "Today " plus the time only; any other day shows the
        // full date and time.
        if (DateUtils.isToday(lastTrack.last_tracked)) {
            tripViewHolder.lastTrackedView.text = ("Today " + AppUtils.formatTime(lastTrack.last_tracked))
        } else {
            tripViewHolder.lastTrackedView.text = AppUtils.formatDateTime(lastTrack.last_tracked)
        }

        // A null or empty operator shows as "NA"; anything else is upper-cased.
        if (trip.operator != null && !trip.operator!!.equals("")) {
            tripViewHolder.operatorView.text = trip.operator!!.uppercase()
        } else {
            tripViewHolder.operatorView.text = "NA"
        }

        // Case-insensitive substring test, so "Online" or "ONLINE" counts as online: green styling
        // and a disabled consent button. Any other status turns red and enables consent.
        if (list.get(position).status.contains("online", ignoreCase = true)) {
            tripViewHolder.statusView.text = trip.status
            tripViewHolder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            tripViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.green))

            tripViewHolder.consentButton.background = ContextCompat.getDrawable(context, R.drawable.border_gray)
            tripViewHolder.consentButton.setTextColor(ContextCompat.getColor(context, R.color.gray))
            tripViewHolder.consentButton.setEnabled(false)
        } else {
            tripViewHolder.statusView.text = trip.status
            tripViewHolder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            tripViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.red))

            tripViewHolder.consentButton.background = ContextCompat.getDrawable(context, R.drawable.border_blue)
            tripViewHolder.consentButton.setTextColor(ContextCompat.getColor(context, R.color.blue_bright))
            tripViewHolder.consentButton.setEnabled(true)
        }

        // Each lambda captures this bind's trip and bundle and replaces the previous handler;
        // getAnalytics()!! throws if analytics is null.
        tripViewHolder.locButton.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("trip_loc",bundle)

            listener.showLocation(trip)

        }
        tripViewHolder.consentButton.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("trip_consent",bundle)

            listener.requestConsent(trip)

        }
        tripViewHolder.epodButton.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("trip_toggle_lock",bundle)

            listener.toggleLock(trip)

        }

        tripViewHolder.editIcon.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("trip_edit",bundle)

            listener.edit(trip)

        }

        tripViewHolder.lockIcon.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("trip_unlock_sms",bundle)

            // Opens a messaging app prefilled with the last ping's mobile number as recipient and
            // its password as body; the icon is shown only when both are non-null.
            val smsIntent = Intent(Intent.ACTION_VIEW)
            smsIntent.type = "vnd.android-dir/mms-sms"
            smsIntent.putExtra("address", lastTrack.mobile_no)
            smsIntent.putExtra("sms_body", lastTrack.password)
            context.startActivity(smsIntent)
        }

        tripViewHolder.ewayIcon.setOnClickListener {

            IntuApplication.getAnalytics()!!.logEvent("eway_extend",bundle)
            listener.extendEway(trip)

        }

        tripViewHolder.shareIcon.setOnClickListener {
            IntuApplication.getAnalytics()!!.logEvent("trip_share",bundle)
            listener.share(trip)
        }

        tripViewHolder.startButton.setOnClickListener {
            IntuApplication.getAnalytics()!!.logEvent("trip_toggle_trip",bundle)
            listener.toggleTrip(trip)
        }

        tripViewHolder.callIcon.setOnClickListener {
            IntuApplication.getAnalytics()!!.logEvent("trip_call",bundle)
            val dial = Intent(Intent.ACTION_DIAL)
            // The device string is used as the phone number; ACTION_DIAL opens the dialer without
            // placing the call.
            dial.data = Uri.parse("tel:" + trip.device)
            context.startActivity(dial)
        }

        // Overwrites the city set from lastPing, so this view ends up showing the consent
        // suggestion, or "Consent Received" when there is none.
        if(trip.consent_suggestion==null){
            tripViewHolder.milestoneView.text= "Consent Received"
        }else{
            tripViewHolder.milestoneView.text=trip.consent_suggestion
        }

        // A trip with no device_id has no lock controls, so both the lock button and the SMS lock
        // icon are hidden.
        if(trip.device_id==null) {
            tripViewHolder.epodButton.visibility = View.GONE
            tripViewHolder.lockIcon.visibility = View.GONE
        }else {
            tripViewHolder.epodButton.visibility = View.VISIBLE

            // Only the exact string "LOCKED" gives the "Unlock" label; any other lock state gives
            // "Lock".
            if(lastTrack.lock_state.equals("LOCKED")){
                tripViewHolder.epodButton.text="Unlock"
            }else{
                tripViewHolder.epodButton.text="Lock"
            }

            if(lastTrack.mobile_no == null) {
                tripViewHolder.lockIcon.visibility = View.GONE
            }else{
                if(lastTrack.password == null){
                    tripViewHolder.lockIcon.visibility = View.GONE
                }else {
                    tripViewHolder.lockIcon.visibility = View.VISIBLE
                }
            }

            // Replaces the status text set above, for example "Online | LOCKED", while keeping the
            // colour chosen by the online test.
            tripViewHolder.statusView.text = (trip.status + " | " + lastTrack.lock_state)
        }

        // Submitted but not running shows "Start" and greys out the location button; running and
        // submitted shows "Stop" and enables it.
        if (trip.isSubmit && !trip.isRunning) {
            tripViewHolder.startButton.setText("Start")
            tripViewHolder.locButton.background = ContextCompat.getDrawable(context, R.drawable.border_gray)
            tripViewHolder.locButton.setTextColor(ContextCompat.getColor(context, R.color.gray))
            tripViewHolder.locButton.setEnabled(false)

        } else {
            if (trip.isRunning && trip.isSubmit) {
                tripViewHolder.startButton.setText("Stop")
                tripViewHolder.locButton.background = ContextCompat.getDrawable(context, R.drawable.border_blue)
                tripViewHolder.locButton.setTextColor(ContextCompat.getColor(context, R.color.blue_bright))
                tripViewHolder.locButton.setEnabled(true)
            } else {
                // A trip not submitted gets the row as first laid out, not what a recycled row
                // showed for the trip before.
                tripViewHolder.startButton.setText("")
                tripViewHolder.locButton.background = ContextCompat.getDrawable(context, R.drawable.border_blue)
                tripViewHolder.locButton.setTextColor(ContextCompat.getColor(context, R.color.blue_bright))
                tripViewHolder.locButton.setEnabled(true)
            }
        }

    }

    // Later calls return the same ValueFilter instance.
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = ValueFilter()
        }
        return filter as ValueFilter
    }

    // Inner so the init block can pass the adapter's context to Preferences.loadUser.
    inner class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val deviceView: TextView
        val truckView: TextView
        val statusView: TextView
        val operatorView: TextView
        val lastTrackedView: TextView
        val milestoneView: TextView
        val locButton: Button
        val epodButton: Button
        val consentButton: Button
        val startButton: Button
        val shareIcon: ImageView
        val editIcon: ImageView
        val lockIcon: ImageView
        val ewayIcon: ImageView
        val callIcon: ImageView
        private val ewayBox: RelativeLayout
        val statusBar: View

        init {
            deviceView = itemView.findViewById(R.id.tv_device)
            truckView = itemView.findViewById(R.id.tv_truck)
            statusView = itemView.findViewById(R.id.tv_status)
            operatorView = itemView.findViewById(R.id.tv_operator)
            lastTrackedView = itemView.findViewById(R.id.tv_last_tracked)
            milestoneView = itemView.findViewById(R.id.tv_milestone)
            locButton = itemView.findViewById(R.id.btn_loc)
            epodButton = itemView.findViewById(R.id.btn_epod)
            consentButton = itemView.findViewById(R.id.btn_consent)
            startButton = itemView.findViewById(R.id.btn_start)
            editIcon = itemView.findViewById(R.id.iv_edit)
            shareIcon = itemView.findViewById(R.id.iv_share)
            lockIcon = itemView.findViewById(R.id.iv_lock)
            ewayIcon = itemView.findViewById(R.id.iv_eway)
            callIcon = itemView.findViewById(R.id.iv_call)
            ewayBox = itemView.findViewById(R.id.boundary)
            statusBar = itemView.findViewById(R.id.view_status)

            // Loads the user each time a holder is created; config!! throws if the stored user has
            // no config.
            var user = Preferences.loadUser(context)
            // Without an e-way bill config the icon keeps its layout visibility
            if(user.config!!.eway_bill != null){
                // Shown only when the e-way bill config has an expiry_web value; a config without
                // it hides the icon.
                if(user.config!!.eway_bill!!.expiry_web != null){
                    ewayIcon.visibility=View.VISIBLE
                }else{
                    ewayIcon.visibility=View.GONE
                }
            }
        }

    }

    // Inner so that performFiltering can read the adapter's filterList and publishResults can
    // replace its list.
    inner class ValueFilter : Filter() {
        //Invoked in a worker thread to filter the data according to the constraint.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // A null or empty query restores the full original list instead of filtering.
            if (constraint != null && constraint.length > 0) {
                // This local shadows the adapter field, which is why the field is reached through
                // this@TripsListAdapter below.
                val filterList = ArrayList<TripsResult>()
                var i = 0
                while (i < this@TripsListAdapter.filterList.size) {
                    // Case-insensitive substring match on device or status; for example, "onl"
                    // keeps a trip with status "Online" whatever its device.
                    if (this@TripsListAdapter.filterList.get(i).device
                            .lowercase()
                            .contains(constraint.toString().lowercase()) ||
                        this@TripsListAdapter.filterList.get(i).status
                            .lowercase()
                            .contains(constraint.toString().lowercase())
                    ) {
                        filterList.add(this@TripsListAdapter.filterList.get(i))
                    }
                    i++
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = this@TripsListAdapter.filterList.size
                results.values = this@TripsListAdapter.filterList
            }
            return results
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        override fun publishResults(charSequence: CharSequence, results: FilterResults) {
            // The displayed list becomes either a new list of matches or the original filterList
            // instance, and every row is then rebound.
            list = results.values as ArrayList<TripsResult>
            notifyDataSetChanged()
        }
    }

    // Implemented by the fragment given to the adapter; each method receives the trip of the row
    // whose control was tapped.
    interface TripActionListener {
        fun toggleTrip(trip: TripsResult)
        fun requestConsent(trip: TripsResult)
        fun showLocation(trip: TripsResult)
        fun share(trip: TripsResult)
        fun edit(trip: TripsResult)
        fun toggleLock(trip: TripsResult)
        fun extendEway(trip: TripsResult)
    }
}
