package com.welrotec.intutracksct

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.welrotec.intutracksct.Bean.IPT.Docks.TripList
import com.welrotec.intutracksct.StandIn.rows
import com.welrotec.intutracksct.StandIn.texts
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.IPT.AssignDockActivity
import com.welrotec.intutracksct.UI.Activities.IPT.AssignVehicleActivity
import com.welrotec.intutracksct.UI.Activities.IPT.IptTripActivity
import com.welrotec.intutracksct.UI.Activities.IPT.MainActivity
import com.welrotec.intutracksct.UI.Activities.LoginActivity
import com.welrotec.intutracksct.UI.Activities.SplashActivity
import com.welrotec.intutracksct.UI.Adapters.IPT.AssignVehicleAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.DockAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.DockOutAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.OpenTransactionAdapter
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DockManagerTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StandIn.restart()
    }

    /** Signs in as the warehouse user and waits for the open transactions of the screen it starts. */
    private fun signIn(): MainActivity {
        // The wait makes sure the open transactions have loaded before any test reads or taps a
        // row.
        val main = StandIn.signIn(MainActivity::class.java, "dock@example.com", "dock123").get()
        StandIn.await { main.homeList.adapter is OpenTransactionAdapter }
        return main
    }

    private fun showDocks(main: MainActivity) {
        // Reselecting the tab that is already selected does not fire a tab selection. The helper
        // therefore returns to tab 0 first, so that selecting tab 1 always loads the docks again
        // and the wait sees the adapter change.
        if (main.homeList.adapter is DockAdapter) {
            main.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
            StandIn.await { main.homeList.adapter is OpenTransactionAdapter }
        }
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        StandIn.await { main.homeList.adapter is DockAdapter }
    }

    /** The add dialog behind the dock manager's add button, with one of its choices made. */
    private fun addNew(main: MainActivity, choice: Int) {
        main.addFab.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // choice is a radio button id, rb_dock or rb_manual_trip. Continuing opens the new-dock
        // dialog or the manual trip form to match.
        dialog.findViewById<RadioButton>(choice).isChecked = true
        dialog.findViewById<View>(R.id.btn_continue).performClick()
    }

    private fun dockOutDialog(main: MainActivity): Pair<Dialog, List<EditText>> {
        // Row 1 is D2, the occupied dock, so its button opens the dock-out dialog.
        rows(main.homeList)[1].findViewById<View>(R.id.tv_dock_out).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Each row of rv_containers is itself an EditText, one for each lane.
        return dialog to rows(dialog.findViewById(R.id.rv_containers)).map { it as EditText }
    }

    @Test
    fun signInOpensOpenTransactionsWithTheIncomingSwitchAndSearch() {
        val main = signIn()
        // The unassigned trips request is limited to the warehouse WH-PUNE-01 that comes with this
        // account.
        assertEquals("warehouse=WH-PUNE-01", backend.requests().last { it.path() == "/v1/ipt/docks/unassigned/trips" }.query())
        assertEquals("MH12LM2222", texts(rows(main.homeList).single())[0])

        // With the incoming switch on, the single row shows a different vehicle and the label
        // "incoming".
        main.findViewById<SwitchMaterial>(R.id.sw_incoming).isChecked = true
        assertEquals(listOf("MH12JK1111", "incoming"), texts(rows(main.homeList).single()).take(2))

        // The search runs over the incoming list. "lm" matches no incoming trip, so the list
        // empties, and "jk" brings the row back.
        main.searchInput.setText("lm")
        StandIn.await { rows(main.homeList).isEmpty() }
        main.searchInput.setText("jk")
        StandIn.await { rows(main.homeList).size == 1 }

        rows(main.homeList)[0].performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AssignDockActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun assigningADockSendsTheTripAndCloses() {
        val main = signIn()
        rows(main.homeList)[0].performClick()
        // The assign screen is built from the intent that the row click recorded.
        val assign = Robolectric.buildActivity(AssignDockActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        StandIn.await { assign.docksView.adapter != null }
        val docks = rows(assign.docksView)
        // Each dock row gives its name then a count, e.g. D1 with 1.
        assertEquals(listOf("D1", "1", "D2", "0", "D3", "0"), docks.flatMap { texts(it) })

        // docks[2] is D3. Picking it reveals the confirm button.
        docks[2].performClick()
        assertEquals(View.VISIBLE, assign.confirmButton.visibility)
        assign.confirmButton.performClick()
        StandIn.await { assign.isFinishing }
        assertEquals("Assigned to dock D3", ShadowToast.getTextOfLatestToast())
        val request = backend.requests().last()
        // The trip id and dock id go in the path, and the dock name and warehouse go in the query.
        assertEquals("PATCH /v1/ipt/docks/txn-2/assign/dock-3 dock=D3&warehouse=WH-PUNE-01", "${request.method()} ${request.path()} ${request.query()}")

        // Typing a search before any dock has arrived (the backend is gone) filters nothing and fails nothing.
        rows(main.homeList)[0].performClick()
        // The backend is stopped before the second screen starts, so no docks arrive. A typed
        // search must then leave the adapter null without failing.
        backend.stop()
        val early = Robolectric.buildActivity(AssignDockActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        early.searchEditText.setText("D1")
        assertEquals(null, early.docksView.adapter)
    }

    @Test
    fun docksShowOccupancyVehicleDwellTimeAndQueuedTrips() {
        val main = signIn()
        showDocks(main)
        val (d1, d2, d3) = rows(main.homeList)
        assertEquals(listOf("D1", "Empty", "Dock In", "1 Transactions"), texts(d1))
        // An occupied dock lists its vehicle after the Dock Out label, and its fifth text is the
        // dwell time.
        assertEquals(listOf("D2", "Occupied", "Dock Out", "MH12RS4444"), texts(d2).take(4))
        // The dwell time has the "Nh Nm" shape that AppUtils.formatTimeDifference produces.
        assertTrue(texts(d2)[4].matches(Regex("\\d+h \\d+m")))
        assertEquals(listOf("D3", "Empty", "Dock In"), texts(d3))

        // Tapping D1's transaction count swaps the list to its queued trips. The fifth text of the
        // first row is the vehicle.
        d1.findViewById<View>(R.id.rl_transactions).performClick()
        assertEquals("MH12PQ3333", texts(rows(main.homeList)[0])[4])
    }

    @Test
    fun dockingInAQueuedVehicleFillsTheDock() {
        val main = signIn()
        showDocks(main)
        // On the empty D1 the same button reads "Dock In" and opens AssignVehicleActivity.
        rows(main.homeList)[0].findViewById<View>(R.id.tv_dock_out).performClick()
        val assign = Robolectric.buildActivity(AssignVehicleActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val vehicle = rows(assign.vehicleListView).single()
        assertEquals("MH12PQ3333", texts(vehicle)[0])
        // Its row, bound again for a trip without trip data, keeps none of its texts.
        val vehicles = assign.vehicleListView.adapter as AssignVehicleAdapter
        // A blank TripList is appended and bound into the existing holder at position 1, where it
        // must clear both texts. It is then removed and position 0 is rebound so the row shows
        // MH12PQ3333 again before the click.
        vehicles.vehicleList.add(TripList())
        vehicles.onBindViewHolder(assign.vehicleListView.findViewHolderForAdapterPosition(0) as AssignVehicleAdapter.VehicleViewHolder, 1)
        assertEquals(listOf("", ""), texts(vehicle))
        vehicles.vehicleList.removeAt(1)
        vehicles.onBindViewHolder(assign.vehicleListView.findViewHolderForAdapterPosition(0) as AssignVehicleAdapter.VehicleViewHolder, 0)

        vehicle.performClick()
        assign.confirmButton.performClick()
        StandIn.await { assign.isFinishing }
        assertEquals("MH12PQ3333 docked in at D1", ShadowToast.getTextOfLatestToast())
        // The dock-in request names dock-1 in the path and the queued trip in the tripId query.
        assertEquals("/v1/ipt/docks/dock-1/dockin tripId=txn-3", backend.requests().last().let { "${it.path()} ${it.query()}" })

        showDocks(main)
        assertEquals(listOf("D1", "Occupied", "Dock Out", "MH12PQ3333"), texts(rows(main.homeList)[0]).take(4))
    }

    @Test
    fun dockingOutTakesContainerIdsAndReloadsTheDocks() {
        val main = signIn()
        showDocks(main)
        val (dialog, fields) = dockOutDialog(main)
        // The dialog has one field per lane, hinted with that lane's warehouse code.
        assertEquals(listOf("WH-MUM-02", "WH-NSK-03"), fields.map { it.hint.toString() })
        fields[0].setText("CONT-1")
        fields[1].setText("CONT-2")
        // The first row, bound again for the second lane as a scrolled list does, shows and edits that lane only.
        val list = dialog.findViewById<RecyclerView>(R.id.rv_containers)
        val lanes = list.adapter as DockOutAdapter
        // Binding the first holder to position 1 mimics recycling while scrolling. The field must
        // then show lane 2's value, and edits must go to lane 2 only.
        lanes.onBindViewHolder(list.findViewHolderForAdapterPosition(0)!!, 1)
        assertEquals("CONT-2", fields[0].text.toString())
        fields[0].setText("CONT-3")
        // The adapter's items keep CONT-1 for lane 1, so the edit made through the rebound field
        // reached lane 2 alone.
        assertEquals(listOf("CONT-1", "CONT-3"), lanes.getItemList().map { it.container_id })
        // Rebinding the holder to position 0 restores the first field before the dialog is
        // submitted.
        lanes.onBindViewHolder(list.findViewHolderForAdapterPosition(0)!!, 0)
        val before = main.homeList.adapter
        dialog.findViewById<View>(R.id.btn_dock_out).performClick()
        // Docking out reloads the docks with a new adapter, so the wait compares adapter identity.
        StandIn.await { main.homeList.adapter !== before }

        StandIn.alert("MH12RS4444 docked out of D2")
        assertFalse(dialog.isShowing)
        val body = JsonParser.parseString(backend.requests().last { it.path().endsWith("/dockout") }.body()).asJsonObject
        // The request body's container_ids carries the edited CONT-3 for the second lane.
        assertEquals("CONT-3", body.getAsJsonArray("container_ids")[1].asJsonObject["container_id"].asString)
        assertEquals(listOf("D2", "Empty", "Dock In"), texts(rows(main.homeList)[1]))
    }

    @Test
    fun docksRefuseAnEmptyDockInAndMissingContainerIds() {
        val main = signIn()
        showDocks(main)
        // D3 has no queued transaction, so Dock In shows an alert and starts no screen.
        rows(main.homeList)[2].findViewById<View>(R.id.tv_dock_out).performClick()
        StandIn.alert("No Available Transaction on this Dock")
        assertEquals(null, shadowOf(main).nextStartedActivity)

        // Untouched fields stay in the dialog; a blank one reaches the stand-in, which names its lane.
        val (dialog, fields) = dockOutDialog(main)
        // With both fields untouched, the app refuses with a toast and sends no dockout request.
        dialog.findViewById<View>(R.id.btn_dock_out).performClick()
        assertEquals("Fill all Container Ids", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().none { it.path().endsWith("/dockout") })
        fields[0].setText("CONT-1")
        fields[1].setText("")
        dialog.findViewById<View>(R.id.btn_dock_out).performClick()
        // A blank second field does reach the backend, which answers with an error naming that
        // lane. The dialog stays open.
        StandIn.alert("Container id for WH-NSK-03 is missing")
        assertTrue(backend.requests().any { it.path().endsWith("/dockout") })
        assertTrue(dialog.isShowing)
    }

    @Test
    fun creatingADockAddsItToTheDocks() {
        val main = signIn()
        addNew(main, R.id.rb_dock)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_dock_id).setText("D4")
        dialog.findViewById<View>(R.id.btn_create).performClick()
        StandIn.await { !dialog.isShowing }
        assertEquals("Dock D4 created", ShadowToast.getTextOfLatestToast())
        // The new dock's name goes in the request body's "name" field.
        assertEquals("D4", JsonParser.parseString(backend.requests().last().body()).asJsonObject["name"].asString)

        showDocks(main)
        // The created dock is appended after the existing ones.
        assertEquals(listOf("D4", "Empty", "Dock In"), texts(rows(main.homeList).last()))
    }

    @Test
    fun aManualTripJoinsTheOpenTransactions() {
        val main = signIn()
        addNew(main, R.id.rb_manual_trip)
        val form = Robolectric.buildActivity(IptTripActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Sai Logistics", form.findViewById<Spinner>(R.id.sp_vendor).selectedItem)
        form.findViewById<EditText>(R.id.et_truck).setText("MH12XY9999")
        form.findViewById<EditText>(R.id.et_driver_name).setText("Kiran")
        form.findViewById<EditText>(R.id.et_driver_contact).setText("9855555555")
        // Selecting drop entry 1 and adding it gives a single drop row labelled "Drop 1" with its
        // warehouse.
        form.findViewById<Spinner>(R.id.sp_drops).setSelection(1)
        form.findViewById<View>(R.id.btn_add).performClick()
        assertEquals(listOf("Drop 1", "WH-NSK-03"), texts(rows(form.findViewById(R.id.rv_drops)).single()))

        form.findViewById<View>(R.id.btn_submit).performClick()
        StandIn.await { form.isFinishing }
        assertEquals("Trip Added", ShadowToast.getTextOfLatestToast())
        val trip = JsonParser.parseString(backend.requests().last().body()).asJsonObject.getAsJsonArray("data")[0].asJsonObject
        // The body's "data" array holds the trip, whose driver name and first route entry come
        // from the form.
        assertEquals("Kiran WH-NSK-03", trip["driver"].asJsonObject["name"].asString + " " + trip["route"].asJsonArray[0].asString)

        showDocks(main)
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        StandIn.await { main.homeList.adapter is OpenTransactionAdapter }
        main.findViewById<SwitchMaterial>(R.id.sw_incoming).isChecked = true
        // The manual trip appears among the incoming open transactions, after the existing one.
        assertEquals(listOf("MH12JK1111", "MH12XY9999"), rows(main.homeList).map { texts(it)[0] })
    }

    @Test
    fun newDockAndTripFormsRefuseMissingFields() {
        val main = signIn()
        addNew(main, R.id.rb_dock)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_create).performClick()
        // An empty dock id is refused locally with a toast. The lowercase "d1" then reaches the
        // backend and is refused as an existing dock, leaving the dialog open.
        assertEquals("Empty Filed", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.et_dock_id).setText("d1")
        dialog.findViewById<View>(R.id.btn_create).performClick()
        StandIn.alert("Dock d1 already exists")
        assertTrue(dialog.isShowing)

        addNew(main, R.id.rb_manual_trip)
        val form = Robolectric.buildActivity(IptTripActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val requests = backend.requests().size
        form.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting an empty form marks the truck and contact fields with errors.
        assertNotNull(form.findViewById<EditText>(R.id.et_truck).error)
        assertNotNull(form.findViewById<EditText>(R.id.et_driver_contact).error)
        // The looper is idled so any request the submit had queued would run. The request count
        // must still be unchanged.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(requests, backend.requests().size)
    }

    @Test
    fun loggingOutReturnsToSignInAndForgetsTheWarehouse() {
        val main = signIn()
        main.logoutFab.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Logging out starts LoginActivity, leaves WAREHOUSE as "" and sets IS_LOGIN to false.
        assertEquals("", Preferences.getString(main, "WAREHOUSE"))
        assertFalse(Preferences.getBoolean(main, "IS_LOGIN"))
    }

    @Test
    fun aSignedInUserWithAWarehouseStartsInTheDockManager() {
        val context = RuntimeEnvironment.getApplication()
        // A signed-in flag without a saved warehouse leads from the splash to DashboardActivity.
        // Once WAREHOUSE is set, the splash leads to MainActivity instead.
        Preferences.setBoolean(context, "IS_LOGIN", true)
        fun next(): String {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Idling one second of main looper time lets the splash's timed step start the next
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            return shadowOf(splash).nextStartedActivity.component!!.className
        }
        assertEquals(DashboardActivity::class.java.name, next())
        Preferences.putString(context, "WAREHOUSE", "WH-PUNE-01")
        assertEquals(MainActivity::class.java.name, next())
    }
}
