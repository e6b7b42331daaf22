/*
 * Lets the user pick one trip's vehicle for a given dock and sends a dock-in request for it. Setup
 * reads the trip list and dock id from the intent and shows the trips at once. Search text filters
 * the adapter, and selecting a row stores its tripId and shows the confirm button. Confirm sends
 * the dock id and trip id, toasts the reply message and finishes. Both ids must be set before
 * confirm is pressed, or the lateinit reads throw.
 */
package com.welrotec.intutracksct.UI.Activities.IPT

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.IPT.Docks.TripList
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.BaseActivity
import com.welrotec.intutracksct.UI.Adapters.IPT.AssignVehicleAdapter
import com.welrotec.intutracksct.Utilities.AppUtils

class AssignVehicleActivity : BaseActivity(), TextWatcher, View.OnClickListener, AssignVehicleAdapter.VehicleSelectListener {

    lateinit var vehicleListView: RecyclerView
    lateinit var searchEditText: EditText
    lateinit var vehicleNumberText: TextView
    lateinit var confirmButton: Button
    /**
     * Assigned only by onVehicleSelected.
     */
    lateinit var tripId: String
    /**
     * Assigned only when the "data" extra is present, so a launch without it leaves this unset.
     */
    lateinit var dockId: String

    /**
     * Starts empty, so the adapter below always gets a list even when no trips were passed.
     */
    private var trips: ArrayList<TripList> = ArrayList<TripList>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_vehicle)
        initViews()
    }

    private fun initViews() {
        vehicleListView = findViewById(R.id.rv_assign_veh)
        vehicleListView.layoutManager = LinearLayoutManager(this@AssignVehicleActivity)
        searchEditText = findViewById(R.id.et_search_dock)
        vehicleNumberText = findViewById(R.id.tv_veh_no)
        confirmButton = findViewById(R.id.btn_cofirm)
        confirmButton.setOnClickListener(this)
        searchEditText.addTextChangedListener(this)
        if (intent.getSerializableExtra("data") != null) {
            // Unchecked cast; the extra must hold an ArrayList of TripList.
            trips = intent.getSerializableExtra("data") as ArrayList<TripList>
            dockId = intent.getStringExtra("dockId")!!
        }
        // Unlike the dock screen, the adapter is set here, so onTextChanged can cast it without a
        // null check.
        vehicleListView.adapter = AssignVehicleAdapter(this, trips)
    }

    override fun onClick(v: View?) {
        assignVehicle(tripId, dockId)
    }

    /**
     * Called by AssignVehicleAdapter with the chosen row; a new choice overwrites tripId.
     */
    override fun onVehicleSelected(data: TripList) {
        confirmButton.visibility = View.VISIBLE
        this.tripId = data.tripId
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        (vehicleListView.adapter as AssignVehicleAdapter).filter.filter(s)
    }

    override fun afterTextChanged(s: Editable?) {


    }

    /**
     * dockId and tripId are passed to dockIn in that order; the screen closes only once the
     * listener is called with a result.
     */
    private fun assignVehicle(tripId: String, dockId: String) {
        apiUtility.dockIn(this, dockId, tripId, object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(response: BaseResponse?) {
                AppUtils.showToast(applicationContext, response!!.message)
                finish()
            }

        })
    }
}
