/*
 * Shows a list of trip cards in a RecyclerView and lets the list be narrowed by a text query
 * through the Filterable interface. The constructor keeps the given list both as the unfiltered
 * base and as the shown list. TripFilter builds a matching subset from the base and swaps it in as
 * the shown list, after which the adapter redraws. Each bind fills one card from one
 * HomeTripsResult, hides rows whose value is null, and sends map and card taps to the hosting
 * fragment, logging an analytics event for each.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * The fragment passed in must implement HomeTripsListener, because init casts it and the cast
 * throws a ClassCastException at construction time if it doesn't.
 */
class HomeTripsAdapter(trips: ArrayList<HomeTripsResult>,
                       private val context: Context,
                       fragment: Fragment) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * The list that positions and getItemCount refer to; TripFilter replaces it with each filter
     * result.
     */
    private var trips: ArrayList<HomeTripsResult>
    val listener: HomeTripsListener
    /**
     * The unfiltered base that every query is matched against, so one search can be widened again
     * by the next. It is the same list object that trips starts as.
     */
    private val sourceTrips: ArrayList<HomeTripsResult>
    /**
     * Created on first getFilter call and reused afterwards.
     */
    private var filter: TripFilter? = null

    interface HomeTripsListener {
        fun onTripMapClick(trip: HomeTripsResult?)
        fun onTripClick(trip: HomeTripsResult?)
    }

    init {
        this.trips = trips
        listener = fragment as HomeTripsListener
        sourceTrips = trips
        if (sourceTrips.isEmpty()) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as HomeTripsViewHolder, position)
    }

    /**
     * Lazily builds one TripFilter, so repeated calls share its state.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = TripFilter()
        }
        return filter as TripFilter
    }

    private fun createViewHolder(parent: ViewGroup): HomeTripsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.item_home_trips_revamp, parent, false)
        return HomeTripsViewHolder(rootView)
    }

    /**
     * Every field is set on each bind, including visibility and listeners, because recycled
     * holders still carry the previous trip's values.
     */
    private fun bindViewHolder(holder: HomeTripsViewHolder, position: Int) {
        //set the data
        val trip = trips[position]
        holder.source.text = trip.srcname.uppercase()
        // A TextView only runs marquee scrolling while it is selected.
        holder.source.isSelected = true
        holder.destination.text = trip.destname.uppercase()
        holder.destination.isSelected = true
        showRow(holder.vehicleRow, holder.vehicleNumber, trip.vehicle)
        holder.deviceId.text = trip.device
        showRow(holder.statusRow, holder.status, trip.status)
        showRow(holder.clientRow, holder.client, trip.client)
        showRow(holder.vendorRow, holder.vendor, trip.vendor)
        showRow(holder.startDateRow, holder.startDate, AppUtils.formatDateTime(trip.start_time))

        //analytic
        val bundle = Bundle()
        // This bundle is captured by both click lambdas below, so every event from this card
        // carries the same trip id.
        bundle.putString("tripId", trip._id)

        //eta colour
        holder.eta.setTextColor(ContextCompat.getColor(context,
                if (trip.isDelayed) R.color.red else R.color.green))

        //operator
        if (trip.operator != null) {
            holder.operator.text = trip.operator.uppercase()
        } else {
            holder.operator.text = "NA"
        }
        // A reached trip shows "Reached" in green whatever isDelayed said. Otherwise the text is
        // the formatted ETA with the delay amount appended.
        if (trip.isReached) {
            holder.eta.text = "Reached"
            holder.eta.setTextColor(ContextCompat.getColor(context, R.color.green))
        } else {
            holder.eta.text = (AppUtils.formatDateTime(trip.eta) + AppUtils.convertUtf8ToIso(trip.delayamount))
        }
        // Today's pings show only the time after "Today", while older pings show the full date and
        // time.
        if (DateUtils.isToday(trip.last_tracked)) {
            holder.lastTracked.text = "Today " + AppUtils.formatTime(trip.last_tracked)
        } else {
            holder.lastTracked.text = AppUtils.formatDateTime(trip.last_tracked)
        }
        // A null percentage shows "NA" and an empty bar. Otherwise, for example 42.7, the text
        // reads "42.7%" and the bar progress is truncated to 42.
        if (trip.distance_travelled_percentage == null) {
            holder.seekBar.progress = 0
            holder.distanceCovered.text = "NA"
        } else {
            holder.distanceCovered.text = "${trip.distance_travelled_percentage}%"
            holder.seekBar.progress = trip.distance_travelled_percentage.toDouble().toInt()
        }
        // Disabled so the bar only displays progress and can't be dragged.
        holder.seekBar.isEnabled = false
        holder.navigation.setOnClickListener {
            listener.onTripMapClick(trip)
            val analytics = IntuApplication.getAnalytics()
            analytics!!.logEvent("home_trip_map", bundle)
        }
        holder.card.setOnClickListener {
            listener.onTripClick(trip)
            val analytics = IntuApplication.getAnalytics()
            analytics!!.logEvent("home_trip_click", bundle)
        }
        // This runs after showRow filled the status, so for trips with a device id the plain
        // status is replaced by "status | lock state".
        if (trip.device_id != null) {
            holder.status.text = "${trip.status} | ${trip.lastPing.lock_state}"
        }
    }

    override fun getItemCount(): Int {
        return trips.size
    }

    /**
     * Looks up every child view once per inflated card, so binding only assigns values.
     */
    inner class HomeTripsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val source: TextView
        val navigation: ImageView
        val destination: TextView
        val vehicleNumber: TextView
        val vendor: TextView
        val deviceId: TextView
        val startDate: TextView
        val eta: TextView
        val status: TextView
        val distanceCovered: TextView
        val seekBar: SeekBar
        val lastTracked: TextView
        val operator: TextView
        val card: RelativeLayout
        val client: TextView
        val clientRow: LinearLayout
        val etaRow: LinearLayout
        val deviceRow: LinearLayout
        val vehicleRow: LinearLayout
        val lastTrackedRow: LinearLayout
        val startDateRow: LinearLayout
        val statusRow: LinearLayout
        val vendorRow: LinearLayout
        val label1: TextView
        val label2: TextView
        val label3: TextView
        val label4: TextView
        val label5: TextView
        val label6: TextView
        val label7: TextView
        val seekLabel: TextView

        init {
            source = itemView.findViewById(R.id.tv_source)
            navigation = itemView.findViewById(R.id.iv_navigation)
            destination = itemView.findViewById(R.id.tv_destination)
            vehicleNumber = itemView.findViewById(R.id.tv_vehicle_number)
            vendor = itemView.findViewById(R.id.tv_vendor)
            deviceId = itemView.findViewById(R.id.tv_device_id)
            startDate = itemView.findViewById(R.id.tv_start_date)
            eta = itemView.findViewById(R.id.tv_eta)
            status = itemView.findViewById(R.id.tv_status)
            distanceCovered = itemView.findViewById(R.id.tv_distance_covered)
            seekBar = itemView.findViewById(R.id.seekbar)
            lastTracked = itemView.findViewById(R.id.tv_last_tracked)
            operator = itemView.findViewById(R.id.tv_operator)
            card = itemView.findViewById(R.id.card)
            client = itemView.findViewById(R.id.tv_client)
            clientRow = itemView.findViewById(R.id.ll_client)
            etaRow = itemView.findViewById(R.id.ll_eta)
            deviceRow = itemView.findViewById(R.id.ll_mobile)
            vehicleRow = itemView.findViewById(R.id.ll_vehicle)
            lastTrackedRow = itemView.findViewById(R.id.ll_last_tracked)
            startDateRow = itemView.findViewById(R.id.ll_start_date)
            statusRow = itemView.findViewById(R.id.ll_status)
            vendorRow = itemView.findViewById(R.id.ll_vendor)
            label1 = itemView.findViewById(R.id.hta_l1)
            label2 = itemView.findViewById(R.id.hta_l2)
            label3 = itemView.findViewById(R.id.hta_l3)
            label4 = itemView.findViewById(R.id.hta_l4)
            label5 = itemView.findViewById(R.id.hta_l5)
            label6 = itemView.findViewById(R.id.hta_l6)
            label7 = itemView.findViewById(R.id.hta_l7)
            seekLabel = itemView.findViewById(R.id.hta_seek)
        }
    }

    private inner class TripFilter : Filter() {
        /**
         * Filter runs this on a worker thread. An empty or null query returns the whole base list.
         */
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            val tempList: MutableList<HomeTripsResult> = ArrayList()
            //match the query against device, destination, source and vehicle, in that order
            if (charSequence != null && charSequence.isNotEmpty()) {
                val size = sourceTrips.size
                var i = 0
                while (i < size) {
                    if (sourceTrips[i].device.lowercase().contains(charSequence.toString().lowercase())) tempList.add(sourceTrips[i])
                    else if (sourceTrips[i].destname.lowercase().contains(charSequence.toString().lowercase())) tempList.add(sourceTrips[i])
                    else if (sourceTrips[i].srcname.lowercase().contains(charSequence.toString().lowercase())) tempList.add(sourceTrips[i])
                    else if (sourceTrips[i].vehicle.lowercase().contains(charSequence.toString().lowercase())) tempList.add(sourceTrips[i])
                    i++
                }
                filterResults.count = tempList.size
                filterResults.values = tempList
            } else {
                filterResults.count = sourceTrips.size
                filterResults.values = sourceTrips
            }
            return filterResults
        }

        /**
         * Filter calls this on the UI thread. Swapping the list and calling notifyDataSetChanged
         * redraws every card.
         */
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            trips = filterResults.values as ArrayList<HomeTripsResult>
            notifyDataSetChanged()
        }
    }

    /**
     * Hides the whole row when the value is null. Otherwise it shows the row and sets its text.
     * The explicit VISIBLE matters because a recycled row may have been hidden for an earlier
     * trip.
     */
    private fun showRow(layout: LinearLayout, label: TextView, value: String?) {
        if (value == null)
            layout.visibility = View.GONE
        else {
            layout.visibility = View.VISIBLE
            label.text = value
        }
    }
}
