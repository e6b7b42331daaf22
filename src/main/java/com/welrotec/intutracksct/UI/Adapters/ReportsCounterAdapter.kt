/*
 * Shows counter cards, each with a title, a count and a percentage change marked by an up or down
 * arrow, and highlights the one selected card. Tapping a card passes that card's
 * major_contributors to the Fragment, which must implement ReportsCounterAdapterCallback, and then
 * makes that card the only selected one. Selection lives in each item's isSelected flag, so the
 * caller's list is changed in place, and every card is redrawn after each tap.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Analytics.MainCountersResult
import com.welrotec.intutracksct.Bean.Analytics.MajorContributorsResult
import com.welrotec.intutracksct.R

class ReportsCounterAdapter(
    private val context: Context,
    fragment: Fragment,
    private val list: ArrayList<MainCountersResult>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The Fragment is cast here, so passing one that does not implement the callback throws
     * ClassCastException at construction.
     */
    private val callback: ReportsCounterAdapterCallback = fragment as ReportsCounterAdapterCallback

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ReportsCounterViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    private fun createViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_reports_counter, viewGroup, false)
        return ReportsCounterViewHolder(view)
    }

    private fun bindHolder(reportsCounterHolder: ReportsCounterViewHolder, i: Int) {
        val model = list[i]

        // The selected card gets a blue background and white text, and the others a light
        // background and primary text. Both branches set every property because holders are reused
        // for other positions.
        if (model.isSelected) {
            reportsCounterHolder.card.background = context.getDrawable(R.drawable.round_blue)
            reportsCounterHolder.percentCard.background = context.getDrawable(R.drawable.round_white_low)

            reportsCounterHolder.valueView.setTextColor(context.resources.getColor(R.color.white))
            reportsCounterHolder.titleView.setTextColor(context.resources.getColor(R.color.white))
        } else {
            reportsCounterHolder.card.background = context.getDrawable(R.drawable.round_white_low)
            reportsCounterHolder.percentCard.background = context.getDrawable(R.drawable.rounded_rect_white)

            reportsCounterHolder.valueView.setTextColor(context.resources.getColor(R.color.text_primary))
            reportsCounterHolder.titleView.setTextColor(context.resources.getColor(R.color.text_primary))
        }

        reportsCounterHolder.titleView.text = model.lable

        // Only a positive count is shown as a number: 12 shows "12", while 0 or less shows "NA".
        if (model.count > 0L) {
            reportsCounterHolder.valueView.text = model.count.toString()
        } else
            reportsCounterHolder.valueView.text = "NA"

        // The direction picks only the colours and the arrow, and the text is the amount plus "%"
        // either way. So a decreasing amount of 5 shows "5%" with a red down arrow; a minus sign
        // appears only if the amount itself is negative.
        if (model.change.isIncreasing) {
            reportsCounterHolder.percentView.text = model.change.amount.toString() + "%"
            reportsCounterHolder.percentCard.background =
                context.resources.getDrawable(R.drawable.rounded_rect_light_green_solid)
            reportsCounterHolder.percentView.setTextColor(context.resources.getColor(R.color.percent_green))
            reportsCounterHolder.percentIcon.setImageDrawable(context.resources.getDrawable(R.drawable.up_arrow))
        } else {
            reportsCounterHolder.percentView.text = model.change.amount.toString() + "%"
            reportsCounterHolder.percentCard.background =
                context.resources.getDrawable(R.drawable.rounded_rect_light_red_solid)
            reportsCounterHolder.percentView.setTextColor(context.resources.getColor(R.color.percent_red))
            reportsCounterHolder.percentIcon.setImageDrawable(context.resources.getDrawable(R.drawable.down_arrow))
        }

        // The callback runs before the selection moves, using the model and index captured when
        // this row was bound.
        reportsCounterHolder.card.setOnClickListener { view ->
            callback.onContributorsSelected(model.major_contributors)
            setSelectedPosition(i)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Marks only the given position as selected and clears every other item, so an index outside
     * the list, such as -1, leaves nothing selected. Every row is then rebound, because at least
     * the old and new cards change.
     */
    fun setSelectedPosition(position: Int) {
        for (i in 0 until list.size) {
            list[i].isSelected = i == position
        }
        notifyDataSetChanged()
    }

    inner class ReportsCounterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val percentView = itemView.findViewById<TextView>(R.id.tv_percent)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val valueView = itemView.findViewById<TextView>(R.id.tv_value)
        val percentIcon = itemView.findViewById<ImageView>(R.id.iv_percent)
        val card = itemView.findViewById<LinearLayout>(R.id.ll_card)
        val percentCard = itemView.findViewById<LinearLayout>(R.id.ll_card_percent)
    }

    interface ReportsCounterAdapterCallback {
        /**
         * Receives the contributors exactly as stored on the tapped item, as a list of lists.
         */
        fun onContributorsSelected(contributors: ArrayList<ArrayList<MajorContributorsResult>>)
    }

}
