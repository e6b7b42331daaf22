package com.welrotec.intutracksct

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.welrotec.intutracksct.StandIn.texts
import com.welrotec.intutracksct.UI.Activities.ChatActivity
import com.welrotec.intutracksct.UI.Activities.CreateTicketActivity
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.ImageViewActivity
import com.welrotec.intutracksct.UI.adapters.TabPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.awt.image.BufferedImage
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Support: the ticket lists on the dashboard, the chat of a ticket, reopening, a new ticket and the
 * image viewer, driven through the screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * Replaced in every setUp, so requests() lists only what this test sent; lastRequest and
     * lastBody search it from the end.
     */
    private lateinit var backend: Backend
    /**
     * Kept as the controller, not the activity, so tests can pause and resume the dashboard to
     * make it reload.
     */
    private lateinit var dashboard: ActivityController<DashboardActivity>

    @Before
    fun setUp() {
        // socket = true also starts the chat socket on the app's socket port, which the chat tests
        // send and receive through.
        backend = StandIn.restart(socket = true)
        dashboard = StandIn.signIn(DashboardActivity::class.java)
    }

    // --- helpers: lay out a view tree, click the row that shows a text (StandIn.texts reads its visible texts) ---

    private fun laidOut(root: View): View {
        // Idles the main looper first, so adapter updates already posted are bound before
        // measuring.
        shadowOf(Looper.getMainLooper()).idle()
        // Exact specs give every view a size; without a layout pass a RecyclerView has no child
        // rows for find or texts to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return root
    }

    /**
     * Depth first, this returns the first visible TextView whose whole text equals text. Gone or
     * invisible subtrees are skipped, so a hidden copy of the same text is never matched.
     */
    private fun find(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun click(root: View, text: String) {
        // When the text is missing, the error lists the visible texts that were there.
        var view: View = find(laidOut(root), text) ?: error("no \"$text\" in ${texts(root)}")
        // The matching label usually has no listener of its own, so this climbs to the nearest
        // ancestor that has one, such as its row.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun list(activity: Activity, id: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)
        // Polls until the screen has attached an adapter, then lays out the whole window so the
        // list's rows exist.
        StandIn.await { list.adapter != null }
        laidOut(activity.window.decorView)
        return list
    }

    /**
     * Matches /v1/ plus the path, with any method; last throws NoSuchElementException if no such
     * request was made.
     */
    private fun lastRequest(path: String) = backend.requests().last { it.path == "/v1/$path" }

    /**
     * Takes the most recent POST to that path and parses its body as a JSON object, so fields can
     * be read by name.
     */
    private fun lastBody(path: String) =
        JsonParser.parseString(backend.requests().last { it.path == "/v1/$path" && it.method == "POST" }.body).asJsonObject

    /**
     * Opens the section by clicking the nav row labelled Support.
     */
    private fun openSupport() = click(dashboard.get().findViewById(R.id.rv_nav), "Support")

    /** The ticket list on a tab of the support section. */
    private fun page(tab: Int): RecyclerView {
        StandIn.await { dashboard.get().findViewById<ViewPager?>(R.id.view_pager)?.adapter != null }
        val pager = dashboard.get().findViewById<ViewPager>(R.id.view_pager)
        // Selects the tab, so the pager creates and attaches that tab's fragment on the next
        // layout.
        pager.currentItem = tab
        // The fragment is read through the adapter's getItem for the same position, and its view
        // is found through it.
        val fragment = (pager.adapter as TabPagerAdapter).getItem(tab)
        // Lays out the window again on each poll, so the pager can attach the fragment's view
        // before the wait checks it.
        StandIn.await { laidOut(dashboard.get().window.decorView); fragment.view != null }
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rv_support)
        StandIn.await { list.adapter != null }
        // A second layout after the adapter arrives binds the rows that test reads.
        laidOut(dashboard.get().window.decorView)
        return list
    }

    /**
     * Builds and sets up the chat from the intent the previous screen started, since Robolectric
     * only records started activities.
     */
    private fun openedChat(intent: Intent): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()

    // --- jobs ---

    @Test
    fun supportShowsActiveAndClosedTicketsFromTheDashboard() {
        openSupport()
        val active = page(0)
        val tabs = dashboard.get().findViewById<TabLayout>(R.id.tabs)
        // The tab titles, read in order.
        assertEquals(listOf("Active", "Closed"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(texts(active).containsAll(listOf("Tracking", "MH12AB1234", "Pune", "Mumbai", "Created By demo")))
        assertFalse(texts(active).contains("Billing"))
        // The add button sits beside the list on the Active tab and is visible there.
        assertEquals(View.VISIBLE, (active.parent as View).findViewById<View>(R.id.fab).visibility)

        val closed = page(1)
        assertTrue(texts(closed).contains("Billing"))
        // Each tab asks with its own state query, so by the time the Closed page shows, both OPEN
        // and CLOSED have been sent once or more.
        assertEquals(setOf("state=OPEN", "state=CLOSED"), backend.requests().filter { it.path == "/v1/support/tickets" }.map { it.query() }.toSet())
        // On the Closed tab the same button is gone.
        assertEquals(View.GONE, (closed.parent as View).findViewById<View>(R.id.fab).visibility)

        // Lists asked for on a return and answered after the section was left are dropped.
        val asked = backend.requests().count { it.path == "/v1/support/tickets" }
        // Pausing and resuming the dashboard makes the section ask for both lists again.
        dashboard.pause().resume()
        StandIn.rows(dashboard.get().findViewById(R.id.rv_nav)).first { texts(it).contains("Fleet Map") }.performClick()
        // Commits the switch to Fleet Map now, so the support section is gone before either answer
        // arrives.
        dashboard.get().supportFragmentManager.executePendingTransactions()
        StandIn.await { backend.requests().count { it.path == "/v1/support/tickets" } == asked + 2 }
        // Both answers come back while the main looper runs; neither reaches a list any more.
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun chatShowsEachSideAndOpensImagesInTheViewer() {
        openSupport()
        // Tracking is the active ticket with id ticket-2, as the chat query asserted next shows.
        click(page(0), "Tracking")
        val chat = openedChat(shadowOf(dashboard.get()).nextStartedActivity)
        val rows = list(chat, R.id.chat_recycler_view)
        assertEquals("ticket_id=ticket-2", lastRequest("support/tickets/chat").query())
        // An active ticket opens without the reopen bar.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_reopen).visibility)
        // Own and same-client messages show on the user's side, support's on the other side.
        fun side(text: String) = idName(find(rows, text)!!.id)
        assertEquals("tv_user_message", side("Tracking stopped near Lonavala."))
        assertEquals("tv_user_message", side("Same here for MH12AB1234."))
        assertEquals("tv_bot_message", side("The driver's phone was off for an hour."))

        // A long press on a bubble of either kind on the user's side copies its text.
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for (text in listOf("Tracking stopped near Lonavala.", "Same here for MH12AB1234.")) {
            // The long press goes to the bubble, the parent of the text view, not to the text
            // itself.
            find(rows, text)!!.let { (it.parent as View).performLongClick() }
            assertEquals(text, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }

        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<View?>(R.id.tv_bot_image) }
            .first { it != null && it.visibility == View.VISIBLE && (it.parent as View).visibility == View.VISIBLE }!!.performClick()
        val viewerIntent = shadowOf(chat).nextStartedActivity
        assertEquals(backend.baseUrl() + "support/files/ticket-2-location.png", viewerIntent.getStringExtra("url"))
        val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, viewerIntent).setup().get()
        // The download button hands the same URL to DownloadManager as exactly one request.
        viewer.findViewById<View>(R.id.iv_download).performClick()
        val downloads = shadowOf(viewer.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertEquals(viewerIntent.getStringExtra("url"), shadowOf(downloads.getRequest(0)).uri.toString())
    }

    /**
     * Resource entry name of an id, such as tv_user_message, which tells which side's bubble holds
     * a text.
     */
    private fun idName(id: Int) = dashboard.get().resources.getResourceEntryName(id)

    @Test
    fun aClosedTicketIsReopenedAndTheListReloadsOnResume() {
        openSupport()
        // The Active list is fetched before switching tabs, so it can be checked again after the
        // reopen.
        val active = page(0)
        click(page(1), "Billing")
        val intent = shadowOf(dashboard.get()).nextStartedActivity
        // Tickets opened from the Closed tab carry closed = true, which shows the reopen bar.
        assertTrue(intent.getBooleanExtra("closed", false))
        val chat = openedChat(intent)
        list(chat, R.id.chat_recycler_view)
        val reopen = chat.findViewById<View>(R.id.ll_reopen)
        assertEquals(View.VISIBLE, reopen.visibility)
        reopen.performClick()
        StandIn.await { reopen.visibility == View.GONE }
        assertEquals("ticket-1", lastBody("support/tickets/reopen")["ticket_id"].asString)

        // The Active list does not change by itself after the reopen.
        assertFalse(texts(active).contains("Billing"))
        dashboard.pause().resume()
        // After the resume reloads the list, the reopened Billing ticket shows on it; the window
        // is laid out on each poll so new rows are bound.
        StandIn.await { laidOut(active); texts(active).contains("Billing") }
    }

    @Test
    fun chatFromAPushLoadsTheTicketItNames() {
        // Only tripid is set, with no closed extra, the way test's name says a push opens the
        // chat.
        val chat = openedChat(Intent(dashboard.get(), ChatActivity::class.java).putExtra("tripid", "ticket-2"))
        val rows = list(chat, R.id.chat_recycler_view)
        assertEquals("ticket_id=ticket-2", lastRequest("support/tickets/chat").query())
        assertTrue(texts(rows).contains("The driver's phone was off for an hour."))
        // Without the closed extra, the reopen bar stays hidden.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.ll_reopen).visibility)
    }

    private fun createTicket(intent: Intent, category: String?, description: String): CreateTicketActivity {
        val create = Robolectric.buildActivity(CreateTicketActivity::class.java, intent).setup().get()
        val categories = list(create, R.id.rv_issue_category)
        assertEquals(listOf("Tracking", "Billing"), texts(categories))
        // Tapping one category and then another leaves the second one chosen.
        if (category != null) { click(categories, "Tracking"); click(categories, category) }
        create.findViewById<EditText>(R.id.et_ticket_desc).setText(description)
        create.findViewById<View>(R.id.btn_ticket_submit).performClick()
        // The wait ends on either outcome: the screen finishing after a successful submit, or an
        // alert.
        StandIn.await { create.isFinishing || ShadowDialog.getLatestDialog() is AlertDialog }
        return create
    }

    @Test
    fun aNewTicketIsCreatedAndTheListReloads() {
        openSupport()
        val active = page(0)
        (active.parent as View).findViewById<View>(R.id.fab).performClick()
        // The dashboard starts the create screen for a result, so it can reload when that screen
        // finishes.
        val intent = shadowOf(dashboard.get()).nextStartedActivityForResult
        assertEquals(CreateTicketActivity::class.java.name, intent.intent.component!!.className)
        val create = createTicket(intent.intent, "Billing", "GST number missing on the invoice")
        assertTrue(create.isFinishing)
        // Result code 1 is what the test hands back to the dashboard below.
        assertEquals(1, shadowOf(create).resultCode)
        val body = lastBody("support/tickets")
        assertEquals("Billing", body["category"].asString)
        assertEquals("GST number missing on the invoice", body["description"].asString)

        // Delivers that result to the dashboard; the wait then ends when the reloaded Active list
        // shows exactly one Billing row.
        shadowOf(dashboard.get()).receiveResult(intent.intent, 1, null)
        StandIn.await { laidOut(active); texts(active).count { it == "Billing" } == 1 }
    }

    @Test
    fun aTicketRaisedAgainCarriesItsTrip() {
        openSupport()
        // Raise again is a button on a ticket tied to a trip; the screen it starts carries that
        // trip's device and id.
        click(page(0), "Raise again")
        val intent = shadowOf(dashboard.get()).nextStartedActivityForResult.intent
        assertEquals("9800000001", intent.getStringExtra("device"))
        assertEquals("trip-1", intent.getStringExtra("id"))
        createTicket(intent, "Tracking", "Still no location")
        val body = lastBody("support/tickets")
        assertEquals("9800000001", body["device"].asString)
        // The extras reach the request body as device and trip_id.
        assertEquals("trip-1", body["trip_id"].asString)
    }

    @Test
    fun aTextSentFromTheChatShowsAtTheTopAndStaysAfterReopening() {
        val intent = Intent(dashboard.get(), ChatActivity::class.java).putExtra("tripid", "ticket-2")
        val rows = list(openedChat(intent), R.id.chat_recycler_view)
        // The count before sending; each text that goes out and comes back adds one row.
        val before = rows.adapter!!.itemCount
        // The list's context is the chat activity, used here to reach its send controls.
        val chat = rows.context as ChatActivity
        val field = chat.findViewById<EditText>(R.id.et_message)
        // An empty field sends nothing; the typed text goes out and the field clears.
        field.setText("  ")
        chat.findViewById<View>(R.id.ibtn_send).performClick()
        field.setText("Is the phone back on?")
        chat.findViewById<View>(R.id.ibtn_send).performClick()
        // The field clears as soon as the text is sent, before any answer arrives.
        assertEquals("", field.text.toString())
        StandIn.await { rows.adapter!!.itemCount == before + 1 }
        // The newest message is row 0 and sits on the user's side.
        assertEquals("tv_user_message", idName(find(StandIn.row(rows, 0), "Is the phone back on?")!!.id))

        val second = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val reopened = list(second.get(), R.id.chat_recycler_view)
        assertEquals(before + 1, reopened.adapter!!.itemCount)
        assertTrue(texts(StandIn.row(reopened, 0)).contains("Is the phone back on?"))

        // Closing the chat on top leaves the one below it connected: its next text goes out and comes back.
        second.destroy()
        field.setText("Thanks")
        chat.findViewById<View>(R.id.ibtn_send).performClick()
        // The first chat gains one more row only if its socket still sends and receives after the
        // second chat was destroyed.
        StandIn.await { rows.adapter!!.itemCount == before + 2 }
    }

    @Test
    fun anImageFromTheCameraIsUploadedAndSentAsItsUrl() {
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the app finds a handler for its
        // capture intent.
        val camera = ComponentName("camera.app", "camera.app.Camera")
        shadowOf(dashboard.get().packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val chat = openedChat(Intent(dashboard.get(), ChatActivity::class.java).putExtra("tripid", "ticket-2"))
        val rows = list(chat, R.id.chat_recycler_view)
        chat.findViewById<View>(R.id.ibtn_camera).performClick()
        val capture = shadowOf(chat).nextStartedActivityForResult
        // The app has prepared exactly one file in its pictures folder for the photo (single
        // throws otherwise); the test writes a 40 by 30 JPEG into it, as a camera would.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single())
        // RESULT_OK with no data makes the chat read the prepared file and upload it.
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null)
        StandIn.await { laidOut(rows); backend.requests().any { it.path.startsWith("/v1/support/files/upload-") } }

        assertTrue(lastBody("support/base64_to_url")["file_data"].asString.isNotEmpty())
        // substring(4) drops the leading /v1, so /v1/support/files/upload-x becomes
        // support/files/upload-x, matching how the base URL is joined at the viewer check.
        val url = backend.baseUrl() + backend.requests().last { it.path.startsWith("/v1/support/files/upload-") }.path.substring(4)
        val image = StandIn.row(rows, 0).findViewById<ImageView>(R.id.tv_user_image)
        // Picasso hands its results to the screen in batches 200 ms apart, on the test's clock: let it run while waiting.
        StandIn.await { laidOut(rows); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); image.drawable != null }
        image.performClick()
        // Tapping the sent image opens the viewer on the uploaded URL.
        assertEquals(url, shadowOf(chat).nextStartedActivity.getStringExtra("url"))
    }
}
