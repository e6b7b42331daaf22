/*
 * Shows one row per notification setting, each with a title, a description and a switch, and keeps
 * every row's isValue in step with its switch. The hosting Context must implement
 * NotificationSettingsAdapterCallback. Whether every row is enabled is reported to it once at
 * construction and again after each switch toggle. setNotifications swaps in a new list and
 * redraws. getNotificationList hands back the same mutable list that the switches edit, so a
 * caller reads the user's choices from it directly.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResult
import com.welrotec.intutracksct.R

class NotificationSettingsAdapter(
    private val mContext: Context,
    list: ArrayList<NotificationSettingsResult>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list: ArrayList<NotificationSettingsResult> = list
        private set
    /**
     * The Context is cast here, so constructing the adapter from a Context that does not implement
     * the callback throws ClassCastException.
     */
    val callback: NotificationSettingsAdapterCallback = mContext as NotificationSettingsAdapterCallback

    init {
        // Reports the starting state before any row is bound, so the host has the all-enabled
        // value from the start.
        callback.onAllEnabledChanged(areAllEnabled(list))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as NotificationSettingsViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent);
    }

    private fun createViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_notification_settings, viewGroup, false)
        return NotificationSettingsViewHolder(view)
    }

    private fun bindHolder(notificationSettingsHolder: NotificationSettingsViewHolder, i: Int) {
        val result = list[i]
        notificationSettingsHolder.titleView.text = result.title
        notificationSettingsHolder.descriptionView.text = result.description
        notificationSettingsHolder.switchView.isChecked = result.isValue
        // The listener writes into the shared list by the index captured at bind time, then
        // recomputes the all-enabled flag over the whole list and logs the list as JSON.
        notificationSettingsHolder.switchView.setOnCheckedChangeListener { compoundButton, isChecked ->
            list[i].isValue = isChecked
            callback.onAllEnabledChanged(areAllEnabled(list))
            Log.d("ALIEN", Gson().toJson(list))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Stores the given list itself without copying and rebinds every row; it does not call
     * onAllEnabledChanged, so the host gets a new flag only after the next toggle.
     */
    fun setNotifications(data: ArrayList<NotificationSettingsResult>) {
        this.list = data
        notifyDataSetChanged()
    }

    fun getNotificationList(): ArrayList<NotificationSettingsResult> {
        return list
    }

    inner class NotificationSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.tv_not_sett_category)
        val descriptionView = itemView.findViewById<TextView>(R.id.tv_not_sett_description)
        val switchView = itemView.findViewById<Switch>(R.id.aswitch)

        init {
            // Keeps this holder out of RecyclerView's recycle pool, so its view is not handed to
            // another position.
            this.setIsRecyclable(false)
        }
    }

    companion object {
        @JvmStatic
        fun areAllEnabled(data: ArrayList<NotificationSettingsResult>): Boolean {
            for (notification in data) {
                if (!notification.isValue) {
                    return false
                }
            }
            return true
        }
    }

    interface NotificationSettingsAdapterCallback {
        fun onAllEnabledChanged(all: Boolean)
    }
}
