/*
 * Shows a fixed list of messages in a RecyclerView, one card per MessageResult. Each card holds a
 * title, a body and a formatted time. Views are inflated from item_messages, their children are
 * looked up once in the holder, and each bind fills them from the message at that position.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.Notification.Messages.MessageResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * The list is used as given, so callers must notify the adapter after changing it.
 */
class MessagesAdapter(private var context: Context,
                      private var messages: ArrayList<MessageResult>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as MessageViewHolder, position)
    }

    /**
     * Caches the three text views of one inflated card for reuse across binds.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView
        val title: TextView
        val body: TextView

        init {
            time = itemView.findViewById(R.id.tv_msg_time)
            title = itemView.findViewById(R.id.tv_msg_title)
            body = itemView.findViewById(R.id.tv_msg_body)
        }
    }

    private fun createViewHolder(parent: ViewGroup): MessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.item_messages, parent, false)
        return MessageViewHolder(rootView)
    }

    private fun bindViewHolder(holder: MessageViewHolder, position: Int) {
        //bind the values
        val messageResult = messages[position]
        holder.body.text = messageResult.text
        holder.title.text = messageResult.title
        // The raw time value is turned into display text by AppUtils.formatDateTime.
        holder.time.text = AppUtils.formatDateTime(messageResult.time)
    }

    override fun getItemCount(): Int {
        return messages.size
    }
}
