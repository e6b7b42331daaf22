/*
 * Lists the filters held by AppSingleton as tappable labels and keeps exactly one of them
 * selected. The selection lives on the shared filter objects, not in the adapter. selectFilter
 * rewrites every filter's flag and redraws the list, and binding reads that flag to colour the
 * label red or primary. A tap first reports the index to the hosting context through
 * FilterAdapterCallback, then updates the selection.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppSingleton

class FilterAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    val callback: FilterAdapterCallback


    override fun onBindViewHolder(atHolder: RecyclerView.ViewHolder, position: Int) {
        bindFilterViewHolder(atHolder as FilterViewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewGroup)
    }

    private fun createViewHolder(viewGroup: ViewGroup): FilterViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_filters, viewGroup, false)
        return FilterViewHolder(view)
    }

    init {
        // The context passed in must implement FilterAdapterCallback, otherwise this cast throws
        // ClassCastException and construction fails. Selecting index 0 here means a non-empty list
        // opens with its first filter shown in red.
        callback = context as FilterAdapterCallback
        selectFilter(0)
    }

    private fun bindFilterViewHolder(filterViewHolder: FilterViewHolder, position: Int) {

        val filters = AppSingleton.getInstance().filters[position]

        if (filters.isSelected) {
            filterViewHolder.labelView.setTextColor(ContextCompat.getColor(context, R.color.red))
        } else {
            filterViewHolder.labelView.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        }

        // The item_filters checkbox is hidden, so this list marks selection by label colour alone.
        filterViewHolder.checkBox.visibility = View.GONE

        filterViewHolder.labelView.text = filters.label

        // The index is captured when the row is bound. The host hears about the tap before the
        // shared flags change.
        filterViewHolder.rootView.setOnClickListener {
            callback.selectFilter(position)
            selectFilter(position)
        }
    }

    interface FilterAdapterCallback {
        fun selectFilter(position: Int)
    }

    override fun getItemCount(): Int {
        return AppSingleton.getInstance().filters.size
    }

    /**
     * Clears every flag except the one at pos: with four filters and pos 2, only index 2 stays
     * selected, and a pos outside the range clears them all. notifyDataSetChanged rebinds every
     * row to repaint the colours.
     */
    fun selectFilter(pos: Int) {
        val len = AppSingleton.getInstance().filters.size

        for (i in 0 until len) {
            val f = AppSingleton.getInstance().filters[i]
            f.setSelected(pos == i)
        }

        notifyDataSetChanged()
    }

    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: LinearLayout = itemView.findViewById(R.id.root)
        val labelView: TextView = itemView.findViewById(R.id.tv_filters)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_filters)

    }
}
