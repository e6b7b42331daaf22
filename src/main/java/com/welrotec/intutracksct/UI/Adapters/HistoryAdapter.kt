/*
 * Shows a list of trip history records as RecyclerView rows and narrows them by a text query. The
 * list passed in becomes both `items`, which rows are drawn from, and `filterList`, which is
 * always searched in full. `ValueFilter` builds a matching subset, and `publishResults` swaps
 * `items` to that subset and redraws. Row taps are sent to the hosting fragment through
 * `ItemListener`.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import java.util.ArrayList
import java.util.Locale

class HistoryAdapter(list: ArrayList<HomeTripsResult>, private val context: Context, fragment: Fragment) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>(), Filterable {

    /**
     * The cast runs during construction, so a fragment that does not implement `ItemListener`
     * throws `ClassCastException` before the adapter exists.
     */
    val listener: ItemListener = fragment as ItemListener
    private var items: ArrayList<HomeTripsResult> = list
    private var valueFilter: ValueFilter? = null
    /**
     * At first this is the same list object as `items`. Filtering later points `items` at new
     * lists, while this one keeps every trip, so a cleared query can bring them all back.
     */
    private val filterList: ArrayList<HomeTripsResult> = items

    init {
        filterList.isEmpty()
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = createViewHolder(parent)

    /**
     * The filter is created on first request and then reused.
     */
    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter!!
    }

    private fun createViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))
    }

    private fun bindItem(holder: ViewHolder, position: Int) {
        val trip = items[position]
        holder.source.text = trip.srcname
        holder.destination.text = trip.destname
        holder.vehicleNumber.text = trip.vehicle
        holder.deviceNo.text = trip.device
        // A null invoice shows as blank text.
        holder.invoice.text = trip.invoice?.value ?: ""
        holder.facilityIn.text = AppUtils.formatDateTime(trip.dest_in)
        holder.facilityOut.text = AppUtils.formatDateTime(trip.src_out)
        holder.startTime.text = AppUtils.formatDateTime(trip.start_time)
        holder.endTime.text = AppUtils.formatDateTime(trip.end_time)
        // If the distance cannot be converted, the trip is logged as JSON and the distance view
        // keeps whatever text it had before.
        try {
            holder.distance.text = formatDistance(trip.distance_travelled.toInt()) + "Km"
        } catch (e: NumberFormatException) {
            Log.d("ALIEN", Gson().toJson(trip))
        }

        // A lock time below 1 is treated as having no lock event, so the whole lock row is hidden.
        // Setting VISIBLE again in the else branch is needed because row views are reused for
        // other trips.
        if (trip.last_locking_time < 1) {
            holder.lockLayout.visibility = View.GONE
        } else {
            holder.lockLayout.visibility = View.VISIBLE
            holder.lockTime.text = AppUtils.formatDateTime(trip.last_locking_time)
        }

        if (trip.last_unlocking_time < 1) {
            holder.unlockLayout.visibility = View.GONE
        } else {
            holder.unlockLayout.visibility = View.VISIBLE
            holder.unlockTime.text = AppUtils.formatDateTime(trip.last_unlocking_time)
        }

        // The navigation icon reports `onItemClick`, while the whole card reports
        // `onNavigateClick`.
        holder.navigationIcon.setOnClickListener {
            this.listener.onItemClick(trip)
        }

        holder.card.setOnClickListener {
            this.listener.onNavigateClick(trip)
        }

    }

    override fun getItemCount(): Int {
        return this.items.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vehicleNumber: TextView = itemView.findViewById(R.id.tv_veh_no)
        val source: TextView = itemView.findViewById(R.id.tv_source)
        val destination: TextView = itemView.findViewById(R.id.tv_destination)
        val navigationIcon: ImageView = itemView.findViewById(R.id.iv_navigation)
        val invoice: TextView = itemView.findViewById(R.id.tv_invoice)
        val deviceNo: TextView = itemView.findViewById(R.id.tv_device_no)
        val facilityOut: TextView = itemView.findViewById(R.id.tv_facility_out)
        val facilityIn: TextView = itemView.findViewById(R.id.tv_facility_in)
        val startTime: TextView = itemView.findViewById(R.id.tv_start_time)
        val endTime: TextView = itemView.findViewById(R.id.tv_end_time)
        val distance: TextView = itemView.findViewById(R.id.tv_distance_travelled)
        val card: RelativeLayout = itemView.findViewById(R.id.card)
        val lockTime: TextView = itemView.findViewById(R.id.tv_lock_time)
        val unlockTime: TextView = itemView.findViewById(R.id.tv_unlock_time)
        val lockLayout: LinearLayout = itemView.findViewById(R.id.ll_lock)
        val unlockLayout: LinearLayout = itemView.findViewById(R.id.ll_unlock)
    }


    /**
     * Integer division drops the remainder: 1999 becomes "1", and 999 becomes "0".
     */
    private fun formatDistance(distUnfmt: Int): String {
        return (distUnfmt / 1000).toString()
    }

    inner class ValueFilter : Filter() {

        /**
         * A trip matches when the query appears anywhere in its device, destination name, source
         * name or vehicle. Both sides are lowercased with the default locale, so "ab" matches
         * vehicle "XAB12".
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            val results = FilterResults()

            //If there's nothing to filter on, return the original data for your list
            if (constraint != null && constraint.isNotEmpty()) {
                val filteredList = ArrayList<HomeTripsResult>()

                for (i in 0 until filterList.size) {

                    if (filterList[i].device.lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault())) ||

                        filterList[i].destname.lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault())) ||

                        filterList[i].srcname.lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault())) ||

                        filterList[i].vehicle.lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault()))
                    )
                        filteredList.add(this@HistoryAdapter.filterList[i])
                }
                results.count = filteredList.size
                results.values = filteredList

            } else {
                // An empty or null query returns the full list object itself rather than a copy.
                results.count = this@HistoryAdapter.filterList.size
                results.values = this@HistoryAdapter.filterList
            }
            return results


        }

        override fun publishResults(charSequence: CharSequence, results: FilterResults) {
            // The cast relies on `performFiltering` always storing an `ArrayList<HomeTripsResult>`
            // in `values`. `notifyDataSetChanged` redraws every row because the whole list
            // changes.
            this@HistoryAdapter.items = results.values as ArrayList<HomeTripsResult>
            notifyDataSetChanged()
        }

    }

    /**
     * Implemented by the fragment given to the constructor, which receives the trip behind
     * whichever row was tapped.
     */
    interface ItemListener {
        fun onItemClick(trip: HomeTripsResult)
        fun onNavigateClick(trip: HomeTripsResult)
    }
}
