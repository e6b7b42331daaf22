/*
 * Joins the REST history with live socket traffic for one ticket. loadChat fills the list once
 * through getChat. onMessageReceived, registered before the shared socket connects, adds each
 * incoming message whose ticket_id matches ticketId. Outgoing text and images both go through
 * send, which emits a JSON payload carrying the ticket id and the stored auth token. An image from
 * the camera or the gallery is scaled, compressed to JPEG, base64-encoded and uploaded with
 * base64ToUrl; the returned location is then sent as an image message.
 */
package com.welrotec.intutracksct.UI.Activities

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.nkzawa.emitter.Emitter
import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlRequest
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlResponse
import com.welrotec.intutracksct.Bean.Chat.SupportChatResponse
import com.welrotec.intutracksct.Bean.Chat.SupportChatResult
import com.welrotec.intutracksct.Bean.Support.Tickets.ReopenTicketRequest
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.ChatAdapter
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.Utilities.ImageScaler
import com.welrotec.intutracksct.prefs.Preferences
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The conversation of one support ticket: the ticket comes in the "data" extra (with "closed" for a
 * closed ticket, which can be reopened here), or only its id in "tripid" from a push. Messages are
 * sent and received on the app's socket while the screen is open; an image is uploaded first and
 * sent as its url.
 */
class ChatActivity : BaseActivity(), ChatAdapter.ChatAdapterCallback {

    /**
     * The three view references are assigned in onCreate, before any listener that reads them can
     * run.
     */
    lateinit var chatList: RecyclerView
    lateinit var reopenLayout: LinearLayout
    lateinit var messageField: EditText
    /**
     * Taken from the ticket extra or the "tripid" extra; it stays null when neither is present.
     */
    private var ticketId: String? = null
    /**
     * Set by launchCamera and read back when the camera result arrives.
     */
    private var currentPhotoPath: String? = null
    /**
     * Resolved when the activity is constructed; a null socket fails at that point through the
     * non-null assertion.
     */
    private val socket = IntuApplication.getSocket()!!

    /**
     * Runs on the socket's thread, so the message is parsed with Gson there and only the list
     * update moves to the UI thread.
     */
    private val onMessageReceived = Emitter.Listener { args ->
        val message = Gson().fromJson(args[0].toString(), SupportChatResult::class.java)
        runOnUiThread {
            // The adapter cast is nullable: a message that arrives before loadChat has set the
            // adapter is dropped.
            if (message.ticket_id == ticketId) (chatList.adapter as ChatAdapter?)?.prependMessage(message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        chatList = findViewById(R.id.chat_recycler_view)
        reopenLayout = findViewById(R.id.ll_reopen)
        messageField = findViewById(R.id.et_message)

        val data = intent.getSerializableExtra("data") as SupportTicketsResult?
        ticketId = data?._id ?: intent.getStringExtra("tripid")

        // The messages come newest first, so the list is drawn from the bottom up.
        chatList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        // The reopen bar shows only when the "closed" extra is true; a missing extra counts as
        // false.
        reopenLayout.visibility = if (intent.getBooleanExtra("closed", false)) View.VISIBLE else View.GONE
        reopenLayout.setOnClickListener { reopenTicket() }
        findViewById<View>(R.id.ibtn_send).setOnClickListener { sendText() }
        findViewById<View>(R.id.ibtn_camera).setOnClickListener { launchCamera() }
        findViewById<View>(R.id.ibtn_attachment).setOnClickListener {
            // The gallery result comes back to onActivityResult under galleryRequestCode.
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI), galleryRequestCode)
        }
        // The listener is registered before connecting, so events delivered right after the
        // connection are handled.
        socket.on(MESSAGE_RECEIVED, onMessageReceived)
        socket.connect()
        loadChat()
    }

    override fun onDestroy() {
        // Only this screen's listener is removed. The socket is disconnected only when no other
        // MESSAGE_RECEIVED listener is left, so another screen still listening keeps it open.
        socket.off(MESSAGE_RECEIVED, onMessageReceived)
        if (!socket.hasListeners(MESSAGE_RECEIVED)) socket.disconnect()
        super.onDestroy()
    }

    /**
     * Whitespace is trimmed, so "  hi " sends "hi" and a blank field sends nothing. The field is
     * cleared right after the emit, without waiting for any reply.
     */
    private fun sendText() {
        val text = messageField.text.toString().trim()
        if (text.isEmpty()) return
        send(typeText, text, null)
        messageField.setText("")
    }

    /**
     * org.json's put removes the key when the value is null, so text messages carry no "url" key
     * and a null ticketId leaves out "ticket_id".
     */
    private fun send(type: Int, text: String, url: String?) {
        val message = JSONObject()
        message.put("ticket_id", ticketId)
        message.put("type", type)
        message.put("msg", text)
        message.put("url", url)
        message.put("token", Preferences.getString(this, "AUTH_TOKEN"))
        socket.emit(MESSAGE_SENT, message)
    }

    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Returns silently when no app can take the picture.
        if (takePictureIntent.resolveActivity(packageManager) == null) return
        // The temp file sits in the app's external pictures folder and is named JPEG_ followed by
        // a unique part and .jpg.
        val photoFile = File.createTempFile("JPEG_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        currentPhotoPath = photoFile.absolutePath
        // The camera writes into that file through a content uri. The authority string must match
        // the FileProvider the app declares.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.welrotec.intutracksct.Utilities.GenericFileProvider", photoFile))
        startActivityForResult(takePictureIntent, cameraRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick returns without uploading.
        if (resultCode != Activity.RESULT_OK) return
        val path = when (requestCode) {
            // Relies on launchCamera having stored the path before the camera started.
            cameraRequestCode -> currentPhotoPath!!
            // The picked content uri is turned into a file path for the scaler.
            galleryRequestCode -> AppUtils.getFilePathFromUri(this, data!!.data)
            else -> return
        }
        val bytes = ByteArrayOutputStream()
        // 100 is the highest JPEG quality, so the upload size is reduced only by the scaling.
        ImageScaler.getInstance().loadScaledBitmap(path).compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val request = Base64ToUrlRequest()
        // NO_WRAP keeps the base64 text on one line, with no newline characters inside the JSON
        // value.
        request.file_data = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
        apiUtility.base64ToUrl(this, request, object : APIUtility.ResponseListener<Base64ToUrlResponse> {
            override fun onResult(result: Base64ToUrlResponse?) {
                // An image message has empty text and uses the first uploaded location as its url.
                send(typeImage, "", result!!.result[0].location)
            }
        })
    }

    /**
     * Each call replaces the adapter with a new one built from the server's list.
     */
    private fun loadChat() {
        apiUtility.getChat(this, ticketId, object : APIUtility.ResponseListener<SupportChatResponse> {
            override fun onResult(result: SupportChatResponse?) {
                chatList.adapter = ChatAdapter(result!!.result, this@ChatActivity)
            }
        })
    }

    /**
     * Sends the current ticketId. When the listener fires, the bar is hidden and the server
     * message is shown.
     */
    private fun reopenTicket() {
        apiUtility.reOpenTicket(this, ReopenTicketRequest(ticketId), object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(result: BaseResponse?) {
                reopenLayout.visibility = View.GONE
                AppUtils.showToast(this@ChatActivity, result!!.message)
            }
        })
    }

    /**
     * Opens the tapped image's url in ImageViewActivity.
     */
    override fun onImageClicked(url: String) {
        val intent = Intent(this, ImageViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Copies the long-pressed message text to the clipboard and confirms with a toast.
     */
    override fun onMessageLongClicked(msg: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("message", msg))
        AppUtils.showToast(this, getString(R.string.support_message_copied))
    }

    companion object {
        /** The socket's events: a message this app sends, and a message of any ticket sent to it. */
        private const val MESSAGE_SENT = "message_sent"
        private const val MESSAGE_RECEIVED = "message_received"

        /** The message types that ChatAdapter draws as text and as an image. */
        private const val typeText = 1
        private const val typeImage = 2
        /**
         * Request codes that onActivityResult matches to tell a gallery pick from a camera shot.
         */
        private const val galleryRequestCode = 3
        private const val cameraRequestCode = 234
    }
}
