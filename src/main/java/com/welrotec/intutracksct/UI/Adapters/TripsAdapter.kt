/*
 * Lists the trips of one timeline row inside the nested RecyclerView that TimelineAdapter builds
 * for that row. Each Trips entry becomes one row with a label and an optional count. The adapter
 * only reads the list it is given and keeps no other state.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Timeline.Trips
import com.welrotec.intutracksct.R

class TripsAdapter(private val context: Context, private val trips: ArrayList<Trips>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimelineDestHolder).bindHolder(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            inflateHolder(parent)

    override fun getItemCount() = trips.size

    private fun inflateHolder(parent: ViewGroup): TimelineDestHolder =
            TimelineDestHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline_child, parent, false))

    private fun TimelineDestHolder.bindHolder(i: Int) {

        // A count of 0 hides the badge. Both branches set visibility so that recycled rows don't
        // keep the previous row's state.
        if (trips.get(i).count == 0) {
            this.countText.visibility = GONE
        } else {
            this.countText.visibility = VISIBLE
            this.countText.text = trips.get(i).count.toString()
        }

        this.labelText.text = trips.get(i).label
        // Selecting the TextView is what lets it scroll as a marquee when its layout uses marquee
        // ellipsizing; otherwise this has no visible effect.
        this.labelText.isSelected = true

    }


    inner class TimelineDestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val countText: TextView
        val labelText: TextView

        init {
            countText = itemView.findViewById(R.id.tv_count)
            labelText = itemView.findViewById(R.id.tv_label)
        }

    }


}
