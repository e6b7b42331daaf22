package com.welrotec.intutracksct.UI.Activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Chat.SupportChatResponse
import com.welrotec.intutracksct.Bean.Support.Tickets.ReopenTicketRequest
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.ChatAdapter
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * The conversation of one support ticket: the ticket comes in the "data" extra (with "closed" for a
 * closed ticket, which can be reopened here), or only its id in "tripid" from a push.
 */
class ChatActivity : BaseActivity(), ChatAdapter.ChatAdapterCallback {

    lateinit var chatList: RecyclerView
    lateinit var reopenLayout: LinearLayout
    private var ticketId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        chatList = findViewById(R.id.chat_recycler_view)
        reopenLayout = findViewById(R.id.ll_reopen)

        val data = intent.getSerializableExtra("data") as SupportTicketsResult?
        ticketId = data?._id ?: intent.getStringExtra("tripid")

        // The messages come newest first, so the list is drawn from the bottom up.
        chatList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        reopenLayout.visibility = if (intent.getBooleanExtra("closed", false)) View.VISIBLE else View.GONE
        reopenLayout.setOnClickListener { reopenTicket() }
        loadChat()
    }

    private fun loadChat() {
        apiUtility.getChat(this, ticketId, object : APIUtility.ResponseListener<SupportChatResponse> {
            override fun onResult(result: SupportChatResponse?) {
                chatList.adapter = ChatAdapter(result!!.result, this@ChatActivity)
            }
        })
    }

    private fun reopenTicket() {
        apiUtility.reOpenTicket(this, ReopenTicketRequest(ticketId), object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(result: BaseResponse?) {
                reopenLayout.visibility = View.GONE
                AppUtils.showToast(this@ChatActivity, result!!.message)
            }
        })
    }

    override fun onImageClicked(url: String) {
        val intent = Intent(this, ImageViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    override fun onMessageLongClicked(msg: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", msg))
        AppUtils.showToast(this, getString(R.string.support_message_copied))
    }
}
