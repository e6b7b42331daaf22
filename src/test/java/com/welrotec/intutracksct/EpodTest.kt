/*
 * Drives the dashboard's e-POD screens under Robolectric against the Backend returned by
 * StandIn.restart, and checks both what the screens show and the JSON bodies the app sends. Every
 * test starts with openEpods, which signs in and lands on the e-POD list; it then taps a row's
 * button to open the submit form (EpodFragment) or the details view. The helpers look up views
 * through the current dashboard, read tab captions and list rows, and pick recorded requests by
 * path. The photo helpers register a camera activity, start it from the form, write a JPEG into
 * the file the form prepared and deliver RESULT_OK. Because all lookups go through dashboard, a
 * test that recreates the activity must reassign it.
 */
package com.welrotec.intutracksct

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chaos.view.PinView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.simplify.ink.InkView
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Fragments.EpodDetailsFragment
import com.welrotec.intutracksct.UI.Fragments.EpodFragment
import com.welrotec.intutracksct.UI.Fragments.EpodListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import stubs.backend.Backend
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/** e-POD: the list, the submit form (OTP, photos, signature, remarks, receive), photo-only and the view. */
@RunWith(RobolectricTestRunner::class)
class EpodTest {
    /**
     * Set in setUp; tests read its recorded requests and the OTP it issued for an e-POD.
     */
    private lateinit var backend: Backend
    /**
     * Set by openEpods and kept so a test can recreate the activity mid-flow.
     */
    private lateinit var controller: ActivityController<DashboardActivity>
    /**
     * Every view lookup and shadow call goes through this instance, so it must be reassigned from
     * controller after a recreate.
     */
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        // Each test takes the Backend that StandIn.restart returns, and later assertions read from
        // this instance.
        backend = StandIn.restart()
    }

    // --- helpers ---

    /** Signs in through the login screen and opens the e-POD section from the navigation list. */
    private fun openEpods(user: String, password: String): EpodListFragment {
        // The returned controller has already passed the login screen with the given credentials.
        controller = StandIn.signIn(DashboardActivity::class.java, user, password)
        dashboard = controller.get()
        // The dashboard opens the first entry itself; a user whose first entry is e-POD is already there.
        if (dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) !is EpodListFragment) {
            val nav = dashboard.findViewById<RecyclerView>(R.id.rv_nav)
            // Searches adapter positions rather than attached children; first() throws and fails
            // the test if no entry reads "e-POD".
            val entry = (0 until nav.adapter!!.itemCount).first { StandIn.row(nav, it).findViewById<TextView>(R.id.tv_nav_label_1).text == "e-POD" }
            StandIn.row(nav, entry).findViewById<View>(R.id.rl_card).performClick()
        }
        // The list is ready once the first tab caption starts with "Total\n", as in "Total\n(3)";
        // firstOrNull guards the moment before the tabs exist.
        StandIn.await { tabTexts().firstOrNull()?.startsWith("Total\n") == true }
        return shown()
    }

    /**
     * The type parameter is reified so the is-check inside the await lambda works at run time; the
     * cast only happens once the wait has seen a T.
     */
    private inline fun <reified T : Fragment> shown(): T {
        StandIn.await { dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) is T }
        return dashboard.supportFragmentManager.findFragmentById(R.id.mainFrame) as T
    }

    /**
     * T comes from the call site and is not checked here, so a wrong type only fails where the
     * view is used.
     */
    private fun <T : View> find(id: Int): T = dashboard.findViewById(id)

    private fun tabTexts(): List<String> {
        // Returns an empty list while the current layout has no tab bar, so callers can poll
        // before the list is drawn.
        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs) ?: return emptyList()
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /**
     * Reads every adapter position through StandIn.row, in list order, including rows that are not
     * attached.
     */
    private fun identifiers(): List<String> {
        val list = find<RecyclerView>(R.id.rv_epod_list)
        return (0 until list.adapter!!.itemCount).map { StandIn.row(list, it).findViewById<TextView>(R.id.tv_epod_identifier).text.toString() }
    }

    /** Taps a row's button (Submit or View) on the list's Total tab. */
    private fun tapOnRow(identifier: String, button: Int) {
        val list = find<RecyclerView>(R.id.rv_epod_list)
        // Rows are matched by their shown identifier, so the tapped e-POD must be listed under the
        // current tab.
        StandIn.row(list, identifiers().indexOf(identifier)).findViewById<View>(button).performClick()
    }

    /**
     * Compares the whole path with "/v1/" + path, so "epods" does not also match "epods/update".
     */
    private fun requests(path: String) = backend.requests().filter { it.path() == "/v1/$path" }

    /**
     * Parses the body of the most recent request to that path; last() throws when none was
     * recorded.
     */
    private fun lastBody(path: String): JsonObject = JsonParser.parseString(requests(path).last().body()).asJsonObject

    /**
     * Tests that skip this grant see the permission alert and get a form without a picture tab.
     */
    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Page count of the form's pager: in these tests it is 4 for TRIP-1001 with camera, 3 without,
     * 1 for photo-only and 0 when the permission is missing.
     */
    private fun formTabs(): Int = find<ViewPager>(R.id.pager).adapter!!.count

    /** Taps the picture tab's camera button; returns the request the camera app was started with. */
    private fun openCamera(): ShadowActivity.IntentForResult {
        // Registers an activity with a default-category ACTION_IMAGE_CAPTURE filter, because an
        // implicit intent only resolves to activities that declare CATEGORY_DEFAULT.
        val camera = ComponentName("camera.app", "camera.app.Camera")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        find<View>(R.id.btn_click).performClick()
        // The form's request is needed later: its requestCode is how the picture is routed back.
        return shadowOf(dashboard).nextStartedActivityForResult
    }

    /** The camera app writes its picture to the file it was handed and returns, and the picture is uploaded. */
    private fun returnPhoto(request: ShadowActivity.IntentForResult) {
        // single() requires exactly one file in the app's pictures directory, the one the form
        // created for the camera to write into.
        val photo = dashboard.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // A 40×30 RGB JPEG gives the app real image bytes to read and upload.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The result carries no data intent, so the app has to find the picture through the file
        // it handed out.
        shadowOf(dashboard).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        // Finished once "Upload Complete" appears anywhere in the window's texts.
        StandIn.await { "Upload Complete" in StandIn.texts(dashboard.window.decorView) }
    }

    private fun sign() {
        val ink = find<InkView>(R.id.inkView)
        // Every event shares the down time t and runs 20 ms after the one before; with y = x/2 the
        // stroke goes from (10,5) through (60,30) and (120,60) to (160,80).
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 160f)
            .forEachIndexed { i, (action, x) -> ink.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, x / 2, 0)) }
    }

    // --- the jobs ---

    @Test
    fun listCountsOpenAndClosedAndSearches() {
        // The demo account sees three e-PODs, two open and one closed, in the order asserted
        // below.
        openEpods("demo@example.com", "demo123")
        assertEquals(listOf("Total\n(3)", "Open\n(2)", "Closed\n(1)"), tabTexts())
        assertEquals("EPOD", find<TextView>(R.id.tv_header_title).text.toString())
        assertEquals(listOf("TRIP-1001", "TRIP-1002", "TRIP-0999"), identifiers())
        // Row 1, TRIP-1002, has no truck and shows "N/A".
        assertEquals("N/A", StandIn.row(find(R.id.rv_epod_list), 1).findViewById<TextView>(R.id.tv_epod_truck).text.toString())

        // Tab 2 is Closed, and only TRIP-0999 is closed.
        find<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        assertEquals(listOf("TRIP-0999"), identifiers())

        find<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        // Search runs on the Total tab; "nashik" is not part of any identifier yet keeps
        // TRIP-1002, and the await covers the list updating after the text change.
        find<EditText>(R.id.et_search).setText("nashik")
        StandIn.await { identifiers() == listOf("TRIP-1002") }
    }

    @Test
    fun dateRangeNarrowsTheListAndRefreshDropsIt() {
        val list = openEpods("demo@example.com", "demo123")
        find<View>(R.id.tv_calendar).performClick()
        // Looked up again on each call because the picker is added to the fragment manager
        // asynchronously.
        fun picker() = dashboard.supportFragmentManager.fragments.firstOrNull { it is MaterialDatePicker<*> }
        StandIn.await { picker()?.view != null }
        // Confirming the picker's default selection sends a new fetch with a start_time above 0,
        // and for that range the backend lists nothing.
        picker()!!.requireView().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        StandIn.await { tabTexts()[0] == "Total\n(0)" }
        val body = lastBody("epods")
        assertTrue(body["start_time"].asLong > 0)
        assertTrue(find<TextView>(R.id.tv_calendar).text.contains(" - "))

        // Calling onRefresh directly drops the range: start_time goes back to 0, the label to
        // "Today" and the count to 3.
        list.onRefresh()
        StandIn.await { tabTexts()[0] == "Total\n(3)" }
        assertEquals(0L, lastBody("epods")["start_time"].asLong)
        assertEquals("Today", find<TextView>(R.id.tv_calendar).text.toString())
    }

    @Test
    fun submitSendsOtpRemarksAndSignatureAndReturnsToTheList() {
        // Granted before the form opens, so the form builds its picture tab and has 4 pages.
        grantCamera()
        openEpods("demo@example.com", "demo123")
        tapOnRow("TRIP-1001", R.id.btn_epod_submit)
        shown<EpodFragment>()
        // Opening the form sends an OTP request carrying the e-POD's _id; the wait covers it being
        // sent asynchronously.
        StandIn.await { requests("epods/trigger_otp").isNotEmpty() }
        assertEquals("epod-1", lastBody("epods/trigger_otp")["_id"].asString)
        assertEquals(4, formTabs())

        // The code typed is the one the backend issued for epod-1.
        val otp = backend.otpSent("epod-1")!!
        find<PinView>(R.id.pinview).setText(otp)
        find<EditText>(R.id.et_name).setText("Anil")
        find<EditText>(R.id.et_remarks).setText("Two cartons dented")
        sign()
        // This user must add a photo: the form asks for one on the picture tab.
        find<View>(R.id.btn_epod_all_submit).performClick()
        StandIn.alert("Please attach a Photo")
        // The picture tab is page 1 of this form, and the failed submit moved the pager there.
        assertEquals(1, find<ViewPager>(R.id.pager).currentItem)
        returnPhoto(openCamera())
        find<View>(R.id.btn_epod_all_submit).performClick()
        // With the photo uploaded, the same submit succeeds.
        StandIn.alert("e-POD of TRIP-1001 submitted")

        val body = lastBody("epods/update")
        assertEquals("epod-1", body["_id"].asString)
        // The typed code travels as a number, not as the text the pin view holds.
        assertEquals(otp.toInt(), body["otp"].asInt)
        assertEquals("Anil", body["remarks"].asJsonObject["by"].asString)
        // A drawn signature is sent as signature_index 0; the photo-only submit below sends -1.
        assertEquals(0, body["signature_index"].asInt)
        assertTrue(body["photos"].asJsonArray[0].asJsonObject["file_data"].asString.isNotEmpty())
        shown<EpodListFragment>()
        // TRIP-1001 moved from Open to Closed: the counts go from 2/1 to 1/2 with the total still
        // 3.
        StandIn.await { tabTexts() == listOf("Total\n(3)", "Open\n(1)", "Closed\n(2)") }
    }

    @Test
    fun photoOnlyUploadsThePictureForTheDeliveredEpod() {
        grantCamera()
        openEpods("demo@example.com", "demo123")
        tapOnRow("TRIP-0999", R.id.btn_epod_submit)
        shown<EpodFragment>()
        // The photo-only form for the delivered TRIP-0999 hides its tab strip and has a single
        // page.
        assertEquals(View.GONE, find<View>(R.id.tablayout).visibility)
        assertEquals(1, formTabs())

        val capture = openCamera()
        // The dashboard is recreated while the camera is open; its picture still comes back and is uploaded.
        controller.recreate()
        // Without this reassignment, returnPhoto would look up files and views through the
        // destroyed instance.
        dashboard = controller.get()
        // Delivers the result with the requestCode from before the recreate.
        returnPhoto(capture)

        val body = lastBody("epods/update")
        assertEquals("epod-3", body["_id"].asString)
        // The photo-only update has no signature (-1), no remarks (either absent or JSON null
        // passes), exactly one photo, and no OTP was ever requested.
        assertEquals(-1, body["signature_index"].asInt)
        assertTrue(body["remarks"]?.isJsonNull ?: true)
        assertEquals(1, body["photos"].asJsonArray.size())
        assertTrue(requests("epods/trigger_otp").isEmpty())

        // The gallery offers the pictures in shared storage.
        find<View>(R.id.btn_gallery).performClick()
        // The gallery button starts a pick on the shared images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(dashboard).nextStartedActivityForResult.intent.data)
    }

    @Test
    fun viewShowsThePhotosAndATappedThumbnailComesLarge() {
        openEpods("demo@example.com", "demo123")
        tapOnRow("TRIP-0999", R.id.btn_view)
        shown<EpodDetailsFragment>()
        val thumbnails = find<RecyclerView>(R.id.rv_images)
        val large = find<RecyclerView>(R.id.rv_images_large)
        // TRIP-0999 has two photos, and the thumbnail and large lists hold the same two.
        assertEquals(2, thumbnails.adapter!!.itemCount)
        assertEquals(2, large.adapter!!.itemCount)

        // Tapping thumbnail 1 brings large item 1 to the first visible position.
        StandIn.row(thumbnails, 1).findViewById<View>(R.id.iv_epod).performClick()
        StandIn.row(large, 1)
        assertEquals(1, (large.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    // --- the rules the submit rests on ---

    @Test
    fun missingMandatoryStagesAndAWrongOtpKeepTheForm() {
        // Camera is not granted here, so the form has 3 pages.
        openEpods("demo@example.com", "demo123")
        tapOnRow("TRIP-1001", R.id.btn_epod_submit)
        shown<EpodFragment>()
        StandIn.await { requests("epods/trigger_otp").isNotEmpty() }
        assertEquals(3, formTabs())

        // Neither a four-digit code nor one with a letter is accepted; each keeps the form on page
        // 0 with the OTP alert.
        for (entry in listOf("1234", "12a45")) {
            find<PinView>(R.id.pinview).setText(entry)
            find<View>(R.id.btn_epod_all_submit).performClick()
            StandIn.alert("Please fill the OTP")
        }
        assertEquals(0, find<ViewPager>(R.id.pager).currentItem)

        // The right code with no remark moves the pager to page 1, and no update is sent.
        find<PinView>(R.id.pinview).setText(backend.otpSent("epod-1"))
        find<View>(R.id.btn_epod_all_submit).performClick()
        StandIn.alert("Please Enter a Remark")
        assertEquals(1, find<ViewPager>(R.id.pager).currentItem)
        assertTrue(requests("epods/update").isEmpty())

        // Resend sends a second OTP request and alerts with the trip's identifier.
        find<View>(R.id.tv_resend).performClick()
        StandIn.await { requests("epods/trigger_otp").size == 2 }
        StandIn.alert("OTP sent to the consignee of TRIP-1001")
        // Picks a five-digit code that is guaranteed to differ from the one issued.
        val wrong = if (backend.otpSent("epod-1") == "54321") "12345" else "54321"
        find<PinView>(R.id.pinview).setText(wrong)
        find<EditText>(R.id.et_name).setText("Anil")
        find<EditText>(R.id.et_remarks).setText("ok")
        sign()
        find<View>(R.id.btn_epod_all_submit).performClick()
        // The server rejects the code and the form stays open.
        StandIn.alert("Invalid OTP")
        shown<EpodFragment>()
    }

    @Test
    fun transporterReceivesWithDamageLines() {
        // The carrier account's form for TRIP-2101 has 3 pages and never requests an OTP.
        openEpods("carrier@example.com", "carrier123")
        tapOnRow("TRIP-2101", R.id.btn_epod_submit)
        shown<EpodFragment>()
        assertEquals(3, formTabs())
        // An empty submit is refused with "Please fill the details".
        find<View>(R.id.btn_epod_all_submit).performClick()
        StandIn.alert("Please fill the details")

        // Ticking damage reveals the damage inputs.
        find<View>(R.id.cb_damage).performClick()
        assertEquals(View.VISIBLE, find<View>(R.id.ll_damage).visibility)
        // Adds two damage lines, Cartons and Drums, each with quantity 2 and invoice INV-7.
        for (type in listOf("Cartons", "Drums")) {
            find<EditText>(R.id.et_damage_type).setText(type)
            find<EditText>(R.id.et_damage_quantity).setText("2")
            find<EditText>(R.id.et_damage_invoice).setText("INV-7")
            find<View>(R.id.btn_add_damage).performClick()
        }
        // The close icon on row 1 removes Drums, so only Cartons is sent.
        StandIn.row(find(R.id.rv_damage), 1).findViewById<View>(R.id.iv_close).performClick()
        find<View>(R.id.btn_epod_all_submit).performClick()
        StandIn.alert("e-POD of TRIP-2101 submitted")

        val body = lastBody("epods/update")
        // Exactly one damaged entry goes out, and missing is sent as an empty array rather than
        // left out.
        assertEquals(1, body["damaged"].asJsonArray.size())
        assertEquals("Cartons", body["damaged"].asJsonArray[0].asJsonObject["type"].asString)
        assertEquals(0, body["missing"].asJsonArray.size())
        assertTrue(requests("epods/trigger_otp").isEmpty())
        shown<EpodListFragment>()
    }

    @Test
    fun withoutCameraPermissionThereIsNoPictureTab() {
        openEpods("demo@example.com", "demo123")
        tapOnRow("TRIP-0999", R.id.btn_epod_submit)
        shown<EpodFragment>()
        // Without the permission, even the photo-only form alerts and has no pages.
        StandIn.alert("Please Provide Camera Permissions")
        assertEquals(0, formTabs())
    }
}
