/*
 * Lists docks as selectable tiles, each showing its place in capitals and the number of trips at
 * it, with a text filter on place. A tap marks that dock as the only selected one, redraws the
 * list and reports the dock to the hosting context. That context must implement
 * DockSelectListener, or the cast in init fails. dockList is what is shown, and the filter swaps
 * it. allDocks and filterList stay the list passed in. Filtered lists hold the same DocksResult
 * objects, so the isSelected flags are shared across all of them.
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

import com.welrotec.intutracksct.Bean.IPT.Docks.DocksResult
import com.welrotec.intutracksct.R

class AssignDockAdapter(private val context: Context, data: ArrayList<DocksResult>) : RecyclerView.Adapter<AssignDockAdapter.DockViewHolder>(), Filterable {

    /**
     * Starts as the very list passed in. The filter replaces it with a new list of matches, or
     * with filterList again.
     */
    var dockList: ArrayList<DocksResult>
    private val allDocks: ArrayList<DocksResult>
    val filterList: ArrayList<DocksResult>
    lateinit var callback: DockSelectListener
    private var filter: DockValueFilter? = null

    interface DockSelectListener {
        fun onDockSelected(results : DocksResult)
    }
    init {
        // The hosting context acts as the selection listener
        callback = context as DockSelectListener

        // All three fields refer to the same ArrayList object here, so a change made to data shows
        // in each of them after a notify.
        this.dockList = data
        this.allDocks = data
        this.filterList = data
    }


    override fun onBindViewHolder(holder: DockViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DockViewHolder {
        return createHolder(parent)
    }

    override fun getFilter(): Filter {
        if(filter==null){
            filter = DockValueFilter()
        }
        return filter as DockValueFilter
    }

    private fun createHolder(parent: ViewGroup): DockViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val contactView = inflater.inflate(R.layout.item_assign_dock, parent, false)
        return DockViewHolder(contactView)
    }


    override fun getItemCount(): Int {
        return dockList.size
    }


    private fun bindHolder(holder: DockViewHolder, position: Int) {
        val dockNumberModel = dockList[position]

        holder.tv_simple_one.text = dockNumberModel.place.uppercase()
        // The second column is the size of the dock's trip list, not a position.
        holder.tv_simple_two.text = dockNumberModel.tripList.size.toString()

        // Both branches set the background and both text colours, so a recycled holder does not
        // keep the previous dock's highlight.
        if(dockNumberModel.isSelected == true){
            holder.rl_simple.background = ContextCompat.getDrawable(context, R.drawable.round_blue)
            holder.tv_simple_one.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
            holder.tv_simple_two.setTextColor(ContextCompat.getColor(context, R.color.textColorWhite))
        }else{
            holder.rl_simple.background = ContextCompat.getDrawable(context, R.drawable.rounded_rect_grey)
            holder.tv_simple_one.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            holder.tv_simple_two.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        }

        holder.rl_simple.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // position is the one captured at bind time. selectPosition rebinds every row, so
                // each holder then gets a listener with its current position.
                selectPosition(position)
                dockNumberModel.let { callback.onDockSelected(dockNumberModel) }
            }
        })
    }


    /**
     * Only the given index in the shown list stays selected, and docks hidden by a filter are
     * cleared too, so at most one dock is highlighted.
     */
    private fun selectPosition(position: Int){
        allDocks.forEach { it.isSelected = false }
        for( i in 0 until dockList.size){
            dockList[i].isSelected = position ==i
        }
        notifyDataSetChanged()
    }


    inner class DockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_simple_one: TextView = itemView.findViewById(R.id.tv_simple_one)
        var tv_simple_two: TextView = itemView.findViewById(R.id.tv_simple_two)
        var rl_simple: RelativeLayout = itemView.findViewById(R.id.rl_simple)

    }


    private inner class DockValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val filterResults = Filter.FilterResults()
            // For example, the query "b2" keeps the places "DOCK-B2" and "b21" and drops "A1",
            // because both sides are lowercased before contains.
            if (constraint != null && constraint!!.isNotEmpty()) {
                val filter = ArrayList<DocksResult>()
                for (i in 0 until filterList.size) {
                    if ((filterList.get(i).place.lowercase().
                                    contains(constraint.toString().lowercase()))) {
                        filter.add(filterList.get(i))
                    }
                }
                filterResults.count = filter.size
                filterResults.values = filter
            } else {
                // A null or empty query restores the full list that was passed in.
                filterResults.count = filterList.size
                filterResults.values = filterList
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, results: Filter.FilterResults) {
            dockList = results.values as ArrayList<DocksResult>
            notifyDataSetChanged()
        }
    }

}
