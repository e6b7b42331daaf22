/*
 * Shows the support categories stored in Preferences as a tappable list in which one row at a time
 * is highlighted. The list is read once when the adapter is built. The context is cast to
 * SupportCategoryAdapterCallback at that point, so the hosting context must implement it. A tap
 * first reports the row's label to the callback, then sets the isSelected flag on the category
 * objects themselves and redraws every row.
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
import com.welrotec.intutracksct.Bean.Login.SupportCategory
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.prefs.Preferences

class SupportCategoryAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The type allows null, but every use dereferences it with !!, so a null result from
     * Preferences makes getItemCount throw. Changes made to Preferences after construction are not
     * picked up.
     */
    val categories: ArrayList<SupportCategory>? = Preferences.getSupportCategories(context)
    /**
     * Throws ClassCastException while the adapter is being constructed if the context does not
     * implement SupportCategoryAdapterCallback.
     */
    val callback = context as SupportCategoryAdapterCallback

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SupportCategoryHolder).bindHolder(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = inflateHolder(parent)

    override fun getItemCount() = categories!!.size

    private fun inflateHolder(parent: ViewGroup) = SupportCategoryHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_ticket_category,
            parent,
            false
        )
    )

    /**
     * Both branches set both the background and the text colour because a recycled holder keeps
     * whatever the previous row it showed had set.
     */
    private fun SupportCategoryHolder.bindHolder(position: Int) {
        // Selection
        if (categories!![position].isSelected) {
            this.container.background =
                ContextCompat.getDrawable(context, R.drawable.round_light_gray)
            this.label.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            this.container.background =
                ContextCompat.getDrawable(context, R.drawable.rounded_rect_grey)
            this.label.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack))
        }

        this.label.text = categories!![position].label

        // The listener captures the position at bind time. This stays valid because selectItem's
        // notifyDataSetChanged rebinds every row with fresh listeners.
        this.container.setOnClickListener {
            // This runs before selectItem, so the highlight still shows the previous choice while
            // the callback executes.
            callback.onCategorySelected(categories!![position].label)
            selectItem(position)

        }

    }

    inner class SupportCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val label = itemView.findViewById<TextView>(R.id.tv_category_support)
        val container = itemView.findViewById<RelativeLayout>(R.id.root)
    }

    /**
     * Leaves exactly one flag true. For example, tapping position 2 in a list of four sets only
     * index 2; a position outside the list clears them all. The whole list is redrawn because both
     * the old and the new selected rows must change.
     */
    fun selectItem(position: Int) {
        for (i in 0 until categories!!.size) {
            categories!![i].isSelected = position == i
        }
        notifyDataSetChanged()
    }

    interface SupportCategoryAdapterCallback {
        fun onCategorySelected(category: String)
    }
}
