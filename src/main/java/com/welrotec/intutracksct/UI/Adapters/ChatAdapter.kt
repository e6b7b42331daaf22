/*
 * Renders support chat messages in a RecyclerView. Each message gets a text row or an image row
 * based on its type field. It goes on the user side or the other side depending on how its sender
 * compares with the stored logged-in user. getItemViewType picks the layout, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it. Image taps and row long presses are
 * forwarded to the hosting Context. The list is the caller's own ArrayList, so prependMessage
 * changes it in place.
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
import com.welrotec.intutracksct.Bean.Chat.SupportChatResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import com.squareup.picasso.Picasso
import java.util.Locale

class ChatAdapter(private val messages: ArrayList<SupportChatResult>, private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes shared by all adapter instances; getItemViewType returns them, and both
     * onCreateViewHolder and onBindViewHolder compare against them.
     */
    companion object {
        private var viewTypeText = 1
        private var viewTypeImage = 2
    }

    /**
     * Cast once at construction, so passing a Context that does not implement ChatAdapterCallback
     * throws ClassCastException as soon as the adapter is created, not on the first click.
     */
    val callback: ChatAdapterCallback = context as ChatAdapterCallback

    /**
     * Any view type other than viewTypeText gets the image layout; getItemViewType only ever
     * returns the two codes.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeText) {
            TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, viewGroup, false))
        } else {
            ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_image, viewGroup, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = messages[position]
        // The view type is recomputed from the same item, so the cast below matches the holder
        // that onCreateViewHolder built for this position.
        val viewType = getItemViewType(position)
        if (viewType == viewTypeText) {
            // Preferences.getUser must return a user here, since each !! throws
            // NullPointerException otherwise. The sender id is checked before the client, so a
            // message from the logged-in user takes the first branch even when its client also
            // matches.
            val itemHolder = holder as TextViewHolder
            // Message sent by the logged-in user
            if (item.sender._id == Preferences.getUser(context)!!.user_id) {
                // Every branch sets the visibility of both layouts because holders are recycled;
                // otherwise a holder last bound to the other side could show both bubbles.
                itemHolder.botLayout.visibility = View.GONE
                itemHolder.userLayout.visibility = View.VISIBLE
                // Returning false leaves the long press unconsumed, so the view can still handle
                // it after the callback runs.
                itemHolder.userLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.userMessage.text = item.msg
                // Locale.getDefault() makes the uppercasing follow the device language.
                itemHolder.userName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.userTime.text = AppUtils.formatDateTime(item.createdAt)
            } else if (item.sender.client == Preferences.getUser(context)!!.client) {
                // Message sent by someone of the same client
                itemHolder.botLayout.visibility = View.GONE
                itemHolder.userLayout.visibility = View.VISIBLE
                itemHolder.userLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.userMessage.text = item.msg
                itemHolder.userName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.userTime.text = AppUtils.formatDateTime(item.createdAt)
            } else {
                itemHolder.botLayout.visibility = View.VISIBLE
                itemHolder.userLayout.visibility = View.GONE
                itemHolder.botLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.botMessage.text = item.msg
                itemHolder.botName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.botTime.text = AppUtils.formatDateTime(item.createdAt)
            }
        } else if (viewType == viewTypeImage) {
            val itemHolder = holder as ImageViewHolder
            // Image rows use the same sender checks as text rows but set no message text. Picasso
            // loads the picture at item.url into the side's ImageView, and a tap passes that url
            // to the callback, while a long press still reports item.msg.
            if (item.sender._id == Preferences.getUser(context)!!.user_id) {
                itemHolder.botLayout.visibility = View.GONE
                itemHolder.userLayout.visibility = View.VISIBLE
                itemHolder.userLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.userName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.userTime.text = AppUtils.formatDateTime(item.createdAt)

                Picasso.get().load(item.url).into(itemHolder.userImage)
                itemHolder.userImage.setOnClickListener { callback.onImageClicked(item.url) }
            } else if (item.sender.client == Preferences.getUser(context)!!.client) {
                // In image rows, a message from another user of the same client is drawn on the
                // other side, the same way as a message from a different client.
                itemHolder.botLayout.visibility = View.VISIBLE
                itemHolder.userLayout.visibility = View.GONE
                itemHolder.botLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.botName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.botTime.text = AppUtils.formatDateTime(item.createdAt)

                Picasso.get().load(item.url).into(itemHolder.botImage)
                itemHolder.botImage.setOnClickListener { callback.onImageClicked(item.url) }
            } else {
                itemHolder.botLayout.visibility = View.VISIBLE
                itemHolder.userLayout.visibility = View.GONE
                itemHolder.botLayout.setOnLongClickListener {
                    callback.onMessageLongClicked(item.msg)
                    false
                }
                itemHolder.botName.text = item.sender.username.uppercase(Locale.getDefault())
                itemHolder.botTime.text = AppUtils.formatDateTime(item.createdAt)

                Picasso.get().load(item.url).into(itemHolder.botImage)
                itemHolder.botImage.setOnClickListener { callback.onImageClicked(item.url) }
            }
        }
    }

    override fun getItemCount(): Int {
        return try {
            messages.size
        } catch (e: NullPointerException) {
            0
        }
    }

    /**
     * Example: type 1 gives viewTypeText and type 2 gives viewTypeImage. An unknown type such as 0
     * or 3 also falls back to viewTypeText, so it is drawn as a text row showing item.msg.
     */
    override fun getItemViewType(position: Int): Int {
        val item = messages[position]
        return if (item.type == 1) {
            viewTypeText
        } else if (item.type == 2) {
            viewTypeImage
        } else {
            viewTypeText
        }
    }

    /**
     * Inserts at index 0 of the shared list, so every existing message moves down one position.
     * notifyDataSetChanged then rebinds all rows rather than only the new one.
     */
    fun prependMessage(result: SupportChatResult) {
        this.messages.add(0, result)
        notifyDataSetChanged()
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val botTime: TextView = itemView.findViewById(R.id.tv_bot_time)
        val userTime: TextView = itemView.findViewById(R.id.tv_user_time)
        val userMessage: TextView = itemView.findViewById(R.id.tv_user_message)
        val botMessage: TextView = itemView.findViewById(R.id.tv_bot_message)
        val botLayout: RelativeLayout = itemView.findViewById(R.id.rl_bot)
        val userLayout: RelativeLayout = itemView.findViewById(R.id.rl_user)
        val userName: TextView = itemView.findViewById(R.id.tv_user_name)
        val botName: TextView = itemView.findViewById(R.id.tv_bot_name)
    }

    /**
     * Adds one ImageView per side to the name, time and layout views that onBindViewHolder fills
     * for image rows.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userMessage: TextView = itemView.findViewById(R.id.tv_user_message)
        val botTime: TextView = itemView.findViewById(R.id.tv_bot_time)
        val userTime: TextView = itemView.findViewById(R.id.tv_user_time)
        val botMessage: TextView = itemView.findViewById(R.id.tv_bot_message)
        val botLayout: RelativeLayout = itemView.findViewById(R.id.rl_bot)
        val userLayout: RelativeLayout = itemView.findViewById(R.id.rl_user)
        val userImage: ImageView = itemView.findViewById(R.id.tv_user_image)
        val botImage: ImageView = itemView.findViewById(R.id.tv_bot_image)
        val userName: TextView = itemView.findViewById(R.id.tv_user_name)
        val botName: TextView = itemView.findViewById(R.id.tv_bot_name)
    }

    /**
     * Implemented by the Context given to the adapter. onImageClicked receives the image url, and
     * onMessageLongClicked receives the message text.
     */
    interface ChatAdapterCallback {
        fun onImageClicked(url: String)

        fun onMessageLongClicked(msg: String)
    }
}
