/*
 * Shows the navigation entries stored in Preferences as cards, each with two labels and a remotely
 * loaded thumbnail, and reports a tapped entry to the hosting context through
 * NavSelectionCallback.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.Login.Navigation
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.prefs.Preferences
import com.squareup.picasso.Picasso

class NavAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once, when the adapter is built; getItemCount and binding both use this same list.
     */
    val navigations = Preferences.getNavigationList(context)
    /**
     * The context must implement NavSelectionCallback; otherwise this cast throws
     * ClassCastException when the adapter is constructed.
     */
    val callback: NavSelectionCallback = this.context as NavSelectionCallback

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindNavHolder(holder as NavViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createNavHolder(parent)

    private fun createNavHolder(viewGroup: ViewGroup): NavViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_nav_menu, viewGroup, false)
        return NavViewHolder(view)
    }


    private fun bindNavHolder(navHolder: NavViewHolder, position: Int) {
        navHolder.label1.text = navigations[position].text
        navHolder.label2.text = navigations[position].desc
        // Picasso loads the image from the entry's url off the main thread and sets it on thumb
        // when it arrives.
        Picasso.get().load(navigations[position].url).into(navHolder.thumb);
      // The listener captures the position given at bind time, so a click reports the entry that
      // was bound at that position.
      navHolder.card.setOnClickListener {
          callback.onNavigationSelected(navigations[position])
      }
    }

    override fun getItemCount(): Int = navigations.size

    inner class NavViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        val label1 : TextView = itemView.findViewById(R.id.tv_nav_label_1)
        val label2 : TextView = itemView.findViewById(R.id.tv_nav_label_2)
        val thumb : ImageView = itemView.findViewById(R.id.iv_nav_thumb)
        val card : RelativeLayout = itemView.findViewById(R.id.rl_card)
    }
    interface NavSelectionCallback
    {
        fun onNavigationSelected(navigation: Navigation)
    }
}
