/*
 * Shows trips as a searchable list of vehicles in a RecyclerView, one row per trip, with the
 * chosen trip highlighted and reported to the hosting context. createHolder builds the rows and
 * bindHolder fills them from vehicleList, which is the list currently shown. The filter swaps
 * vehicleList for the subset of trips whose vehicle name matches the query. A row tap first runs
 * selectPosition, which rewrites the isSelected flags on the trip objects and redraws, and then
 * passes the trip to the listener. Because the highlight lives in the model, it survives scrolling
 * and filtering.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.IPT.Docks.TripList
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

class AssignVehicleAdapter(private val context: Context, data: ArrayList<TripList>) : RecyclerView.Adapter<AssignVehicleAdapter.VehicleViewHolder>(), Filterable {

    /**
     * Rows are bound from this list. It starts as the given list and is replaced by each published
     * filter result, so the positions passed to selectPosition index this list.
     */
    var vehicleList: ArrayList<TripList>
    val filterList: ArrayList<TripList>
    /**
     * Cast from the context at construction, so a context that does not implement
     * VehicleSelectListener makes the constructor throw a ClassCastException.
     */
    val callback: VehicleSelectListener

    private var filter: VehicleValueFilter? = null
    /**
     * vehicleList, filterList and allVehicles all start as the same ArrayList object that was
     * passed in. They are not copies, so the unfiltered trips stay reachable through allVehicles
     * and filterList after vehicleList is swapped.
     */
    private val allVehicles: ArrayList<TripList>

    interface VehicleSelectListener {
        fun onVehicleSelected(results: TripList)
    }

    init {
        // The hosting context acts as the selection listener
        callback = context as VehicleSelectListener

        this.vehicleList = data
        this.allVehicles = data
        this.filterList = data
    }


    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        return createHolder(parent)
    }

    override fun getFilter(): Filter {

        if (filter == null) {
            filter = VehicleValueFilter()
        }
        return filter as VehicleValueFilter
    }

    private fun createHolder(parent: ViewGroup): VehicleViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val contactView = inflater.inflate(R.layout.item_assign_dock, parent, false)
        return VehicleViewHolder(contactView)
    }


    override fun getItemCount(): Int {
        return vehicleList.size
    }


    private fun bindHolder(holder: VehicleViewHolder, position: Int) {
        val vehicleModel = vehicleList[position]

        // The texts come from trip_data, and are emptied without it so a recycled row shows no
        // other trip's. The selection styling below is applied either way.
        vehicleModel.trip_data?.let {
            holder.primaryText.text = vehicleModel.trip_data.vehicle.uppercase()
            holder.secondaryText.text = AppUtils.formatDateTime(vehicleModel.trip_data.gate_in_time_epoch)
        } ?: run {
            holder.primaryText.text = ""
            holder.secondaryText.text = ""
        }


        if (vehicleModel.isSelected == true) {
            holder.container.background = ContextCompat.getDrawable(context, R.drawable.round_blue)
            holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
            holder.secondaryText.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
        } else {
            holder.container.background = ContextCompat.getDrawable(context, R.drawable.rounded_rect_grey)
            holder.primaryText.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            holder.secondaryText.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        }

        holder.container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is captured at bind time. selectPosition redraws every row, so each
                // row's listener is set again with its current position.
                selectPosition(position)
                vehicleModel.let { callback.onVehicleSelected(vehicleModel) }
            }
        })
    }


    /**
     * Clears the flag on every trip, shown or hidden by a filter, then flags the one at this
     * position of the shown list and redraws all rows, so one trip is highlighted.
     */
    fun selectPosition(position: Int) {
        allVehicles.forEach { it.isSelected = false }
        for (i in 0 until vehicleList.size) {
            // Positions refer to the shown list. After filtering down to two trips, position 1
            // flags the second matching trip, not the second trip overall.
            vehicleList[i].isSelected = position == i
        }
        notifyDataSetChanged()
    }


    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var primaryText: TextView = itemView.findViewById(R.id.tv_simple_one)
        var secondaryText: TextView = itemView.findViewById(R.id.tv_simple_two)
        var container: RelativeLayout = itemView.findViewById(R.id.rl_simple)

    }


    private inner class VehicleValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val filterResults = Filter.FilterResults()
            // A non-empty query keeps the trips whose vehicle contains it, ignoring case. For
            // example, the query "ab" over vehicles KA01AB and MH02CD keeps only KA01AB.
            if (constraint != null && constraint!!.isNotEmpty()) {
                val filter = ArrayList<TripList>()
                for (i in 0 until filterList.size) {
                    // Trips without trip data are skipped, as in bindHolder
                    if ((filterList.get(i).trip_data?.vehicle?.lowercase()
                                    ?.contains(constraint.toString().lowercase()) == true)) {
                        filter.add(filterList.get(i))
                    }
                }
                filterResults.count = filter.size
                filterResults.values = filter
            } else {
                // An empty or null query returns filterList itself, the full list object, rather
                // than a copy.
                filterResults.count = filterList.size
                filterResults.values = filterList
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, results: Filter.FilterResults) {
            // Replacing the list changes which trips are shown but leaves their isSelected flags
            // alone, so a selected trip stays highlighted if it still matches.
            vehicleList = results.values as ArrayList<TripList>
            notifyDataSetChanged()
        }
    }

}
