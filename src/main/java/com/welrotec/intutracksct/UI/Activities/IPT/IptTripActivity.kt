/*
 * Collects the details of one new trip and posts it to the server. Every spinner is filled from a
 * list stored in Preferences under a fixed key. The add button appends the selected drop to a
 * DropsAdapter, which builds up the route. Submit checks that the truck number and driver contact
 * are filled, then packs all the values into a single TripData, wraps it in a TripRequest and
 * sends it. When the call returns, a fixed toast is shown and the activity finishes.
 */
package com.welrotec.intutracksct.UI.Activities.IPT

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.IPT.AddTrip.Driver
import com.welrotec.intutracksct.Bean.IPT.AddTrip.TripData
import com.welrotec.intutracksct.Bean.IPT.AddTrip.TripRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.BaseActivity
import com.welrotec.intutracksct.UI.Adapters.IPT.MySpinnerAdapter
import com.welrotec.intutracksct.UI.Adapters.IPT.DropsAdapter
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

/**
 * Handles clicks for both buttons itself; onClick tells them apart by view id.
 */
class IptTripActivity : BaseActivity(), View.OnClickListener {

    private lateinit var laneSpinner: Spinner
    private lateinit var truckNumberEdit: EditText
    private lateinit var driverContactEdit: EditText
    private lateinit var driverNameEdit: EditText
    private lateinit var vehicleStatusSpinner: Spinner
    private lateinit var vendorSpinner: Spinner
    private lateinit var purposeSpinner: Spinner
    private lateinit var placementTypeSpinner: Spinner
    private lateinit var dropsSpinner: Spinner
    private lateinit var vehicleTypeSpinner: Spinner
    private lateinit var tripTypeSpinner: Spinner
    /**
     * Its DropsAdapter holds the route; drops are only ever appended through the add button.
     */
    private lateinit var dropsRecyclerView: RecyclerView
    private lateinit var addButton: Button
    private lateinit var submitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip)
        laneSpinner = findViewById(R.id.sp_lane)
        truckNumberEdit = findViewById(R.id.et_truck)
        driverContactEdit = findViewById(R.id.et_driver_contact)
        driverNameEdit = findViewById(R.id.et_driver_name)
        addButton = findViewById(R.id.btn_add)
        submitButton = findViewById(R.id.btn_submit)
        addButton.setOnClickListener(this)
        submitButton.setOnClickListener(this)

        vehicleStatusSpinner = findViewById(R.id.sp_veh_status)
        vendorSpinner = findViewById(R.id.sp_vendor)
        placementTypeSpinner = findViewById(R.id.sp_placement_type)
        vehicleTypeSpinner = findViewById(R.id.sp_vehicle_type)
        tripTypeSpinner = findViewById(R.id.sp_trip_type)
        purposeSpinner = findViewById(R.id.sp_purpose)
        dropsSpinner = findViewById(R.id.sp_drops)
        dropsRecyclerView = findViewById(R.id.rv_drops)
        dropsRecyclerView.layoutManager = LinearLayoutManager(this@IptTripActivity)
        // Turned off so this list does not run its own nested scrolling inside the form.
        dropsRecyclerView.isNestedScrollingEnabled = false
        dropsRecyclerView.adapter = DropsAdapter(this@IptTripActivity)
        // Each spinner's MySpinnerAdapter uses the list saved under its key; getSelectedValue and
        // the add button both rely on these being MySpinnerAdapter instances.
        vehicleStatusSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "VEHICLE_STATUS"))
        vendorSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "VENDORS"))
        placementTypeSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "PLACEMENT_TYPE"))
        purposeSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "PURPOSE"))
        dropsSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "DESTINATIONS"))
        // Lane and drops read the same DESTINATIONS list, so both offer the same choices.
        laneSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "DESTINATIONS"))
        vehicleTypeSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "TRUCK_TYPE"))
        tripTypeSpinner.adapter = MySpinnerAdapter(this@IptTripActivity, Preferences.loadKeyValue(applicationContext, "TRIP_TYPE"))


    }

    /**
     * Checks the required fields in order, marking every empty one; focus ends on the last failing
     * field. For example, if both are empty, both show the error and focus goes to driver contact.
     * The driver name is not checked, so it may be sent empty.
     */
    private fun submitTrip() {
        var cancel = false
        var focusView: View? = null
        if (TextUtils.isEmpty(truckNumberEdit.text)) {
            truckNumberEdit.error = getString(R.string.form_error)
            focusView = truckNumberEdit
            cancel = true
        }

        if (TextUtils.isEmpty(driverContactEdit.text)) {
            driverContactEdit.error = getString(R.string.form_error)
            focusView = driverContactEdit
            cancel = true
        }

        if (cancel) {
            // There was an error; don't submit and focus the field with an error.
            focusView?.requestFocus()
        } else {
            // The same DropsAdapter set in onCreate, whose drops form the route.
            val adapter = dropsRecyclerView.adapter as DropsAdapter
            val driver = Driver()
            driver.name = (driverNameEdit.text.toString())
            driver.phone = (driverContactEdit.text.toString())
            val vehicleNumber = truckNumberEdit.text.toString()
            val status = getSelectedValue(vehicleStatusSpinner)
            val wareHouse = getSelectedValue(vendorSpinner)
            val truckType = getSelectedValue(vehicleTypeSpinner)
            val route = adapter.getDrops()
            val lane = getSelectedValue(laneSpinner)
            val placementType = getSelectedValue(placementTypeSpinner)
            val purpose = getSelectedValue(purposeSpinner)
            val tripType = getSelectedValue(tripTypeSpinner)
            // Spinner values are read with getValue at the current selection, and the route is
            // the drops added so far, which may be empty.
            val data = TripData(vehicleNumber, driver, status, wareHouse, truckType, route, lane, placementType, purpose, tripType)
            // The request holds a list, but this screen always sends exactly one trip.
            val trips = ArrayList<TripData>()
            trips.add(data)
            val request = TripRequest()
            request.data = (trips)

            sendTripRequest(request)
        }
    }

    /**
     * The response body is not read; any result leads to the same toast and finish.
     */
    private fun sendTripRequest(request: TripRequest) {
        apiUtility.addTrip(this, request, object : APIUtility.ResponseListener<Any> {
            override fun onResult(data: Any?) {
                AppUtils.showToast(applicationContext, "Trip Added")
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        // The non-null assertion holds because only the two buttons registered in onCreate call
        // this.
        when (v!!.id) {
            R.id.btn_add -> {
                val adapter = dropsRecyclerView.adapter as DropsAdapter
                val dropSpinnerAdapter = dropsSpinner.adapter as MySpinnerAdapter
                // Takes the value at the drops spinner's current position, so repeated taps can
                // add the same drop again as far as this code goes.
                val drop = dropSpinnerAdapter!!.getValue(dropsSpinner.selectedItemPosition)
                adapter.addDrop(drop)
            }

            R.id.btn_submit -> submitTrip()
        }
    }

    companion object {
        /**
         * Returns getValue at the spinner's selected position; the spinner must use a
         * MySpinnerAdapter or the cast throws.
         */
        private fun getSelectedValue(spinner: Spinner): String {
            val adapter = spinner.adapter as MySpinnerAdapter
            return adapter.getValue(spinner.selectedItemPosition)
        }
    }

}
