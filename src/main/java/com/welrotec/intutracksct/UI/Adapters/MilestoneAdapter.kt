/*
 * Fills a RecyclerView with one timeline row per Milestones entry, inflated from item_milestone.
 * onCreateViewHolder builds a MilestoneViewHolder, which looks up its child views once and calls
 * initLine on its TimelineView. onBindViewHolder then writes the name, state and formatted time,
 * and styles the row by the entry's type string. Styling happens in two passes: the type switch
 * sets background, text colors, marker and both line colors, and the position checks after it
 * overwrite line ends for the first, last and middle rows. Because holders are recycled, each of
 * the six type branches sets all of these properties again.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.vipulasri.timelineview.TimelineView
import com.welrotec.intutracksct.Bean.Milestones.Milestones
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

class MilestoneAdapter(
    private val context: Context,
    private val milestones: ArrayList<Milestones>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The cast holds because createMilestoneViewHolder is the only holder factory here, so every
     * holder this adapter receives is a MilestoneViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindMilestoneViewHolder(holder as MilestoneViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createMilestoneViewHolder(parent, viewType)

    /**
     * viewType comes from getItemViewType, which this adapter does not override, so RecyclerView's
     * default of 0 reaches every holder and its initLine call. Inflating with attachToRoot false
     * lets RecyclerView attach the view itself, while the parent still supplies layout params.
     */
    private fun createMilestoneViewHolder(viewGroup: ViewGroup, viewType: Int): MilestoneViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_milestone, viewGroup, false)
        return MilestoneViewHolder(view, viewType)
    }

    private fun bindMilestoneViewHolder(milestoneViewHolder: MilestoneViewHolder, position: Int) {
        milestoneViewHolder.titleView.text = milestones[position].name
        // Visibility is set in both branches because a recycled holder may still have cityView
        // hidden from an earlier row that had no state.
        if (milestones[position].state==null) {
            milestoneViewHolder.cityView.visibility = View.GONE
        } else {
            milestoneViewHolder.cityView.visibility = View.VISIBLE
        }
        milestoneViewHolder.cityView.text = milestones[position].state
        // Written on every bind so that the ETA prefix added by DESTINATION_NOT_REACHED does not
        // carry over into a recycled row of another type.
        milestoneViewHolder.dateView.text = AppUtils.formatDateTime(milestones[position].time)

        // Type is compared as an exact, case-sensitive string. A value matching none of the six
        // branches leaves background, text colors, marker and line colors as the recycled holder
        // last had them, and only the position checks below change its lines.
        when (milestones[position].type) {
            "SOURCE" -> {
                // Cleared to null because LAST_LOCATION and MILESTONE rows put a rounded
                // background on root, and this view may be reused for one of those.
                milestoneViewHolder.root.background = null
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                // Every branch sets marker, setStartLineColor and setEndLineColor with getItemViewType(position), so a
                // recycled timeline gets all of them again.
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.ic_warehouse
                )
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
            }
            "DESTINATION" -> {
                milestoneViewHolder.root.background = null
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.ic_destination_milestone
                )
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
            }
            "DESTINATION_NOT_REACHED" -> {
                milestoneViewHolder.root.background = null
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                // Replaces the date written before the switch, so a time that formats as T is
                // shown as ETA T for this type only.
                milestoneViewHolder.dateView.setText("ETA "+AppUtils.formatDateTime(milestones[position].time))
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.ic_destination_milestone
                )
                // Gray on both sides; the position checks below may still turn the end color into
                // text_primary or transparent, but the gray start stays unless this is row 0.
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.light_gray_milestone),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.light_gray_milestone),
                    getItemViewType(position)
                )
            }
            "LAST_LOCATION" -> {
                // LAST_LOCATION is the only type that gets the light blue rounded background and
                // the current-location marker.
                milestoneViewHolder.root.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.round_light_blue
                )
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.ic_current_location
                )
                // The start line is gray while the end is text_primary, so the line above this row
                // differs from the line below it.
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.light_gray_milestone),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
            }
            "HALT" -> {
                milestoneViewHolder.root.background = null
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.ic_halt2
                )
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
            }
            "MILESTONE" -> {
                // MILESTONE rows sit on a bright blue background, so all three texts switch to
                // text_white; every other branch sets them back to text_primary for recycled
                // holders.
                milestoneViewHolder.root.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.round_bright_blue_low
                )
                milestoneViewHolder.cityView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_white
                    )
                )
                milestoneViewHolder.titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_white
                    )
                )
                milestoneViewHolder.dateView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_white
                    )
                )
                milestoneViewHolder.timeline.marker = ContextCompat.getDrawable(
                    context, R.drawable.circle_primary
                )
                milestoneViewHolder.timeline.setStartLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
                milestoneViewHolder.timeline.setEndLineColor(
                    ContextCompat.getColor(context, R.color.text_primary),
                    getItemViewType(position)
                )
            }
        }
        // Runs after the type switch, so for the last row it overrides whatever setEndLineColor set there with
        // transparent, and for the first row it overrides setStartLineColor with transparent; a single row is
        // both. The rows in between always get setEndLineColor reset to text_primary, which also replaces the
        // light gray set for LAST_LOCATION and DESTINATION_NOT_REACHED.
        if (position == milestones.size - 1)
            milestoneViewHolder.timeline.setEndLineColor(
                ContextCompat.getColor(context, R.color.transparent),
                getItemViewType(position)
            )
        // Worked example for three rows. Row 0 gets a transparent start and keeps its branch's end
        // color. Row 1 keeps its branch's start and gets text_primary at the end. Row 2 keeps its
        // branch's start and gets a transparent end. Because this is an else-if, row 0 never has
        // its end reset, so a gray end from DESTINATION_NOT_REACHED survives there.
        if (position == 0)
            milestoneViewHolder.timeline.setStartLineColor(
                ContextCompat.getColor(context, R.color.transparent),
                getItemViewType(position)
            )
        else if (position != milestones.size - 1)
            milestoneViewHolder.timeline.setEndLineColor(
                ContextCompat.getColor(context, R.color.text_primary),
                getItemViewType(position)
            )

    }

    /**
     * Binding indexes milestones directly with the position, so a position is valid only while it
     * stays below this size.
     */
    override fun getItemCount() = milestones.size

    /**
     * Looks up each child view once per inflated view, so binding avoids repeated findViewById
     * calls; itemType is used only for initLine.
     */
    inner class MilestoneViewHolder(itemView: View, itemType: Int) :
        RecyclerView.ViewHolder(itemView) {
        val timeline: TimelineView
        val dateView: TextView
        val titleView: TextView
        val cityView: TextView
        val root : RelativeLayout

        init {
            dateView = itemView.findViewById(R.id.text_timeline_date)
            titleView = itemView.findViewById(R.id.text_timeline_title)
            cityView = itemView.findViewById(R.id.text_timeline_city)
            timeline = itemView.findViewById(R.id.timeline)
            root = itemView.findViewById(R.id.root)
            // initLine runs only when the holder is created. The line color calls in bind pass
            // getItemViewType(position), which is the same 0 for every row.
            timeline.initLine(itemType);
        }
    }
}
