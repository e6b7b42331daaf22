/*
 * Renders a vertical timeline in which each TimelineResult row shows a label, an optional count
 * badge and a nested list of its trips. The view type from getTimeLineViewType is passed through
 * onCreateViewHolder into the holder's init block, which draws the line style once per holder.
 * Each bind gives the inner RecyclerView a new layout manager and, when the row has trips, a new
 * TripsAdapter. The marker is a truck icon for rows with trips and a squares icon for rows
 * without.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import com.welrotec.intutracksct.Bean.Timeline.TimelineResult
import com.welrotec.intutracksct.R

class TimelineAdapter(private val context: Context, private val timelines: ArrayList<TimelineResult>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimelineHolder).bindHolder(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            inflateHolder(parent, viewType)

    /**
     * This count also feeds getItemViewType, so the first and last positions are worked out
     * against the current list size.
     */
    override fun getItemCount() = timelines.size

    // The first and last rows get their own line style, given to the holder when it is created.
    override fun getItemViewType(position: Int) = TimelineView.getTimeLineViewType(position, itemCount)

    private fun inflateHolder(parent: ViewGroup, viewType: Int): TimelineHolder =
            TimelineHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false), viewType)

    private fun TimelineHolder.bindHolder(i: Int) {

        this.timeText.text = timelines[i].label
        // A new single-column GridLayoutManager is created on every bind and replaces the one left
        // by the row this holder showed before.
        destList.layoutManager = GridLayoutManager(context, 1)

        // A count of 0 hides the badge instead of showing "0". The other branch sets VISIBLE again
        // because a recycled holder may have been hidden.
        if (timelines[i].count == 0) {
            this.countText.visibility = GONE
        } else {
            this.countText.visibility = VISIBLE
            this.countText.text = timelines[i].count.toString()
        }

        // Each bind builds a new TripsAdapter. With no trips, the previous row's adapter stays
        // attached, but the list is hidden.
        if (timelines[i].trips.size > 0) {
            destList.adapter = TripsAdapter(context, timelines.get(i).trips)
            destList.visibility = VISIBLE

            val marker: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_delivery_truck_timeline)
            timeline.setMarker(marker)
        } else {
            destList.visibility = GONE

            val marker: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_squares)
            timeline.setMarker(marker)
        }


    }


    /**
     * RecyclerView reuses a holder only for rows of the same view type, so the line style set once
     * in init remains correct after recycling.
     */
    inner class TimelineHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        val timeline: TimelineView
        val destList: RecyclerView
        val timeText: TextView
        val countText: TextView
        private val root: LinearLayout

        init {
            timeline = itemView.findViewById(R.id.timeline)
            destList = itemView.findViewById(R.id.rv_dest)
            timeText = itemView.findViewById(R.id.tv_time)
            countText = itemView.findViewById(R.id.tv_count)
            root = itemView.findViewById(R.id.root)

            timeline.initLine(viewType)

        }

    }


}
