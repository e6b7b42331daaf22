/*
 * Renders each inner list of MajorContributorsResult as one row of up to three circular seek bars,
 * each showing a contributor's count against its total with a type title, a value and a trip-count
 * label. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createHolder and bindHolder. The holder looks up its views once, so later binds only assign
 * data. bindHolder picks how many slots to show from the group size modulo three and fills the
 * visible slots from the first entries of the group.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Analytics.MajorContributorsResult
import com.welrotec.intutracksct.R
import me.tankery.lib.circularseekbar.CircularSeekBar

/**
 * Each element of contributorGroups is one row: the outer list size is the item count, and the
 * inner list supplies that row's slots.
 */
class ReportsSeekAdapter(private val context: Context,private val contributorGroups: ArrayList<ArrayList<MajorContributorsResult>>) : RecyclerView.Adapter<ReportsSeekAdapter.ReportsSeekHolder>() {

    /**
     * Holds three parallel slots (one, two, three), each a container layout with its own seek bar,
     * title, value and trip-count text. The lookups run once per inflated view and are reused
     * whenever RecyclerView recycles the holder.
     */
    inner class ReportsSeekHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleOne = itemView.findViewById<TextView>(R.id.tv_title_one)
        val valueOne = itemView.findViewById<TextView>(R.id.tv_value_one)
        val titleTwo = itemView.findViewById<TextView>(R.id.tv_title_two)
        val valueTwo = itemView.findViewById<TextView>(R.id.tv_value_two)
        val titleThree = itemView.findViewById<TextView>(R.id.tv_title_three)
        val valueThree = itemView.findViewById<TextView>(R.id.tv_value_three)
        val tripCountOne = itemView.findViewById<TextView>(R.id.tv_trip_count_one)
        val tripCountTwo = itemView.findViewById<TextView>(R.id.tv_trip_count_two)
        val tripCountThree = itemView.findViewById<TextView>(R.id.tv_trip_count_three)

        val seekbarOne = itemView.findViewById<CircularSeekBar>(R.id.seekbar_point_one)
        val seekbarTwo = itemView.findViewById<CircularSeekBar>(R.id.seekbar_point_two)
        val seekbarThree = itemView.findViewById<CircularSeekBar>(R.id.seekbar_point_three)
        val layoutOne = itemView.findViewById<LinearLayout>(R.id.ll_one)
        val layoutTwo = itemView.findViewById<LinearLayout>(R.id.ll_two)
        val layoutThree = itemView.findViewById<LinearLayout>(R.id.ll_three)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportsSeekAdapter.ReportsSeekHolder =
            createHolder(parent)

    override fun onBindViewHolder(holder: ReportsSeekAdapter.ReportsSeekHolder, position: Int) =
            bindHolder(holder, position)

    private fun createHolder(viewGroup: ViewGroup): ReportsSeekHolder {
        // Inflates with attachToRoot false so RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_reports_seek, viewGroup, false)
        return ReportsSeekHolder(view)
    }

    private fun bindHolder(reportsSeekHolder: ReportsSeekHolder, position: Int) {
        val dataPoints = contributorGroups[position]
        // rem sets the slot count: 1 shows slot one, 2 shows slots one and two, and 0 shows all
        // three. For example, a group of 2 gives rem 2 and a group of 3 gives rem 0.
        val rem = dataPoints.size % 3

        // The value texts are marked selected on every bind; a TextView only scrolls a marquee
        // while selected, which matters if the layout ellipsizes these values that way.
        reportsSeekHolder.valueOne.isSelected = true
        reportsSeekHolder.valueTwo.isSelected = true
        reportsSeekHolder.valueThree.isSelected = true

        when (rem) {
            1 -> {
                // Every branch sets the visibility of all three layouts, so a recycled holder
                // never keeps slots shown by an earlier, larger group. Hidden slots keep their old
                // text but are not displayed.
                reportsSeekHolder.layoutOne.visibility = View.VISIBLE
                reportsSeekHolder.layoutTwo.visibility = View.GONE
                reportsSeekHolder.layoutThree.visibility = View.GONE

                // The arc fills count/total of its range; with total 60 and count 15 it is a
                // quarter full.
                reportsSeekHolder.seekbarOne.max = dataPoints[0].total.toFloat()
                reportsSeekHolder.seekbarOne.progress = dataPoints[0].count.toFloat()
                // The newline puts the count and the word Trips on separate lines, such as 15
                // above Trips.
                reportsSeekHolder.tripCountOne.text = dataPoints[0].count.toString() + "\nTrips"
                reportsSeekHolder.titleOne.text = dataPoints[0].type
                reportsSeekHolder.valueOne.text = dataPoints[0].value
            }

            2 -> {
                reportsSeekHolder.layoutOne.visibility = View.VISIBLE
                reportsSeekHolder.layoutTwo.visibility = View.VISIBLE
                reportsSeekHolder.layoutThree.visibility = View.GONE

                reportsSeekHolder.seekbarOne.max = dataPoints[0].total.toFloat()
                reportsSeekHolder.seekbarOne.progress = dataPoints[0].count.toFloat()
                reportsSeekHolder.titleOne.text = dataPoints[0].type
                reportsSeekHolder.valueOne.text = dataPoints[0].value
                reportsSeekHolder.tripCountOne.text = dataPoints[0].count.toString() + "\nTrips"

                reportsSeekHolder.seekbarTwo.max = dataPoints[1].total.toFloat()
                reportsSeekHolder.seekbarTwo.progress = dataPoints[1].count.toFloat()
                reportsSeekHolder.tripCountTwo.text = dataPoints[1].count.toString() + "\nTrips"
                reportsSeekHolder.titleTwo.text = dataPoints[1].type
                reportsSeekHolder.valueTwo.text = dataPoints[1].value
            }

            // This branch reads entries 0 to 2, so any group that reaches it must hold at least
            // three entries.
            0 -> {
                reportsSeekHolder.layoutOne.visibility = View.VISIBLE
                reportsSeekHolder.layoutTwo.visibility = View.VISIBLE
                reportsSeekHolder.layoutThree.visibility = View.VISIBLE

                reportsSeekHolder.seekbarOne.max = dataPoints[0].total.toFloat()
                reportsSeekHolder.seekbarOne.progress = dataPoints[0].count.toFloat()
                reportsSeekHolder.titleOne.text = dataPoints[0].type
                reportsSeekHolder.valueOne.text = dataPoints[0].value
                reportsSeekHolder.tripCountOne.text = dataPoints[0].count.toString() + "\nTrips"

                reportsSeekHolder.seekbarTwo.max = dataPoints[1].total.toFloat()
                reportsSeekHolder.seekbarTwo.progress = dataPoints[1].count.toFloat()
                reportsSeekHolder.titleTwo.text = dataPoints[1].type
                reportsSeekHolder.valueTwo.text = dataPoints[1].value
                reportsSeekHolder.tripCountTwo.text = dataPoints[1].count.toString() + "\nTrips"

                reportsSeekHolder.seekbarThree.max = dataPoints[2].total.toFloat()
                reportsSeekHolder.seekbarThree.progress = dataPoints[2].count.toFloat()
                reportsSeekHolder.titleThree.text = dataPoints[2].type
                reportsSeekHolder.valueThree.text = dataPoints[2].value
                reportsSeekHolder.tripCountThree.text = dataPoints[2].count.toString() + "\nTrips"
            }
        }
    }

    /**
     * One row per inner group, not one row per contributor.
     */
    override fun getItemCount(): Int {
        return contributorGroups.size
    }
}
