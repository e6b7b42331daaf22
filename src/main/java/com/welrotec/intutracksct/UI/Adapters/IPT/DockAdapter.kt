/*
 * Lists docks in a RecyclerView, showing each dock's occupancy, current vehicle and open
 * transactions, with a filter on dock name and a collapsible nested list of transactions per dock.
 * bindViewHolder reads filteredList, the shown list, and fills each row in two passes. Occupancy
 * sets the details area and the dock-in/out label, then the trip count decides whether the
 * transactions section and its nested OpenTransactionAdapter appear. Expansion is a flag on the
 * DocksResult itself, flipped by toggleExpanded, so it survives recycling and filtering. Taps on
 * the dock-in/out label go to the hosting context through DockAdapterCallbacks, with the method
 * chosen by occupancy.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.IPT.Docks.DocksResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

import java.util.Locale

class DockAdapter(
    private val context: Context,
    data: ArrayList<DocksResult>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {
    private val dataSource: ArrayList<DocksResult> = data
    var filteredList: ArrayList<DocksResult> = ArrayList()
    /**
     * Cast from the context at construction, so a context that does not implement
     * DockAdapterCallbacks makes the constructor throw a ClassCastException.
     */
    val callbacks: DockAdapterCallbacks = context as DockAdapterCallbacks
    /**
     * In init this is assigned the same ArrayList object as dataSource and filteredList, so
     * allDocks still exposes the unfiltered docks after filteredList is replaced.
     */
    private var fullList: ArrayList<DocksResult> = ArrayList()


    private var valueFilter: ValueFilter? = null

    init {
        filteredList = dataSource
        fullList = filteredList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as DockViewHolder, position)
    }

    private fun createViewHolder(parent: ViewGroup): DockViewHolder {
        return DockViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dock, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    private fun bindViewHolder(holder: DockViewHolder, position: Int) {
        val dock = filteredList[position]
        holder.dockText.text = dock.place
        // The position is captured at bind time. toggleExpanded redraws all rows, which rebinds
        // this listener with the current position.
        holder.transactionsRoot.setOnClickListener {
            toggleExpanded(position)
        }
        if (dock.isOccupied) {
            holder.divider.visibility = View.VISIBLE
            holder.detailsLayout.visibility = View.VISIBLE
            holder.vehicleText.text = dock.ongoing_trip_data.vehicle.uppercase(Locale.getDefault())
            holder.statusText.text = "Occupied"
            holder.dockOutText.text = "Dock Out"
            holder.dockOutText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dock_out, 0
            )
            // Shows the time since the docking epoch, as formatted by
            // AppUtils.formatTimeDifference. The empty-dock branch below leaves timeText
            // unchanged.
            holder.timeText.text = AppUtils.formatTimeDifference(dock.ongoing_trip_data.dock_time_epoch)
        } else {
            holder.divider.visibility = View.GONE
            holder.detailsLayout.visibility = View.GONE
            holder.vehicleText.text = "N/A"
            holder.statusText.text = "Empty"
            // This is set only for empty docks. The trip-count block below overwrites it when
            // trips exist, so an empty dock with 3 trips shows "3 Transactions", not "N/A".
            holder.transactionCountText.text = "N/A"
            holder.dockOutText.text = "Dock In"
            holder.dockOutText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dock_in, 0
            )
        }

        if (dock.tripList.size > 0) {
            holder.transactionsRoot.visibility = View.VISIBLE
            holder.transactionsLayout.visibility = View.VISIBLE
            holder.transactionCountText.text = dock.tripList.size.toString() + " Transactions"
            holder.vehicleList
                .adapter = OpenTransactionAdapter(context, ArrayList(dock.tripList.map { it.trip_data }))

            // This overrides the VISIBLE set just above, so the final state of the transactions
            // list follows isExpanded.
            if (dock.isExpanded) {
                holder.transactionsLayout.visibility = View.VISIBLE
                holder.expandIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_chevron_up
                    )
                )
            } else {
                holder.transactionsLayout.visibility = View.GONE
                holder.expandIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_chevron_down
                    )
                )
            }
        } else {
            holder.transactionsRoot.visibility = View.GONE
            holder.transactionsLayout.visibility = View.GONE
            // The nested adapter is cleared so that a recycled row keeps no trips from a
            // previously bound dock.
            holder.vehicleList.adapter = null
        }
        holder.dockOutText.setOnClickListener {
            // Occupied docks call onDockLongClicked and empty docks call onDockClicked. Both come
            // from a plain tap on this label, matching its "Dock Out" or "Dock In" text.
            if (dock.isOccupied) callbacks.onDockLongClicked(dock) else callbacks.onDockClicked(dock)
        }
    }

    fun toggleExpanded(position: Int) {
        // position indexes filteredList, so the flag is set on the dock shown in that row even
        // while a filter is active.
        filteredList[position].isExpanded = !filteredList[position].isExpanded
        notifyDataSetChanged()
    }

    inner class DockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dockText: TextView
        val vehicleText: TextView
        val statusText: TextView
        val dockOutText: TextView
        val timeText: TextView
        val transactionCountText: TextView
        val vehicleList: RecyclerView
        val transactionsLayout: LinearLayout
        val transactionsRoot: RelativeLayout
        val detailsLayout: LinearLayout
        val expandIcon: ImageView
        val divider: View

        init {
            dockText = itemView.findViewById(R.id.tv_dock)
            vehicleText = itemView.findViewById(R.id.tv_veh)
            statusText = itemView.findViewById(R.id.tv_status)
            dockOutText = itemView.findViewById(R.id.tv_dock_out)
            timeText = itemView.findViewById(R.id.tv_time)
            vehicleList = itemView.findViewById(R.id.rv_vehicle)
            transactionsLayout = itemView.findViewById(R.id.ll_rv)
            transactionCountText = itemView.findViewById(R.id.tv_no_of_transactions)

            transactionsRoot = itemView.findViewById(R.id.rl_transactions)
            detailsLayout = itemView.findViewById(R.id.ll_details)
            divider = itemView.findViewById(R.id.v_line)
            // The layout manager is set once per holder, and only the adapter changes on each
            // bind.
            vehicleList.setLayoutManager(LinearLayoutManager(itemView.getContext()))

            // Nested scrolling is off so the inner list does not scroll separately inside the
            // outer list's rows.
            vehicleList.setNestedScrollingEnabled(false)

            expandIcon = itemView.findViewById(R.id.iv_expand)
        }
    }

    val allDocks: ArrayList<DocksResult>
        get() = fullList

    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        // The filter is created lazily on the first call and reused on later calls.
        return valueFilter!!
    }

    interface DockAdapterCallbacks {
        fun onDockClicked(dock: DocksResult)
        fun onDockLongClicked(dock: DocksResult)
    }

    private inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // An empty or missing query shows the whole list
            if (constraint != null && constraint.length > 0) {
                val filterList = ArrayList<DocksResult>()
                // Matching is on place, lower-cased in the default locale on both sides, so the
                // query "b2" matches the place "Bay B2".
                for (i in 0 until allDocks.size) {
                    if ((allDocks[i].place.lowercase(Locale.getDefault())).contains(
                            constraint.toString().lowercase(Locale.getDefault())
                        )
                    ) {
                        filterList.add(allDocks[i])
                    }
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = allDocks.size
                // An empty query returns the allDocks list object itself, not a copy.
                results.values = allDocks
            }
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Swaps the shown list. The isExpanded flags stay on the dock objects, so a dock
            // expanded before filtering is still expanded if it matches.
            filteredList = filterResults.values as ArrayList<DocksResult>
            notifyDataSetChanged()
        }
    }
}
