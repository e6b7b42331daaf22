/*
 * Shows the values of one filter as checkbox rows. The constructor's position is the index of that
 * filter in AppSingleton's filter list. Each checkbox mirrors the value's isFilter flag and writes
 * it back to the shared object, so other code reading AppSingleton sees the change without a
 * separate save step.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppSingleton

class FilterValueAdapter(private val context: Context, val position: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(atHolder: RecyclerView.ViewHolder, position: Int) {
        bindFilterValue(atHolder as FilterValueViewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewGroup)
    }

    private fun createViewHolder(viewGroup: ViewGroup): FilterValueViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_filters, viewGroup, false)
        return FilterValueViewHolder(view)
    }



    /**
     * Here position is the adapter's filter index and pos is the row within that filter's values.
     * onBindViewHolder passes its own position parameter in as pos.
     */
    private fun bindFilterValue(filterValueHolder: FilterValueViewHolder, pos: Int) {

        val filters = AppSingleton.getInstance().filters[position]
        val values = filters.values.get(pos)

        filterValueHolder.valueView.text = values.value
        filterValueHolder.checkBox.isChecked = values.isFilter
        // The listener fetches the value again at click time and stores the checkbox's
        // already-toggled state, so going from unchecked to checked sets isFilter to true. Nothing
        // is redrawn, since the checkbox already shows the change.
        filterValueHolder.checkBox.setOnClickListener({ v ->
            val f = AppSingleton.getInstance().filters[position]
            val va = f.values[pos]
            va.isFilter = (v as CompoundButton).isChecked
        })
    }

    override fun getItemCount(): Int {
        val filters = AppSingleton.getInstance().filters[position]
        return filters.values.size
    }

    inner class FilterValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: LinearLayout = itemView.findViewById(R.id.root)
        val valueView: TextView = itemView.findViewById(R.id.tv_filters)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_filters)
    }
}
