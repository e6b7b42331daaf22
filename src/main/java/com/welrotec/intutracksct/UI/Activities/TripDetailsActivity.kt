/*
 * Shows one trip's vehicle, device, route and status, followed by a list of its milestones. The
 * trip comes from the "trip" extra, either directly or, when the wrapper asks for a fetch, from
 * getSingleTrip by id. Both paths end in showTrip, which fills the header and then requests the
 * milestones for the trip's _id.
 */
package com.welrotec.intutracksct.UI.Activities

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResponse
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResult
import com.welrotec.intutracksct.Bean.Milestones.MilestoneResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.MilestoneAdapter

/**
 * One trip and its milestones. The extra "trip" is a TripDetailWrapper: with fetchData the trip is
 * loaded by tripId (halts, push messages), otherwise its data is shown as passed.
 */
class TripDetailsActivity : BaseActivity() {
    private lateinit var milestoneList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_details)
        milestoneList = findViewById(R.id.rv_milestone)
        milestoneList.layoutManager = LinearLayoutManager(this)
        val wrapper = intent.getSerializableExtra("trip") as TripDetailWrapper
        // The fetch path reads only tripId, and the trip is taken as the first element of the
        // response. The other path needs the wrapper's data to be set.
        if (wrapper.isFetchData) {
            apiUtility.getSingleTrip(this, wrapper.tripId, object : APIUtility.ResponseListener<HomeTripsResponse> {
                override fun onResult(result: HomeTripsResponse?) {
                    showTrip(result!!.result[0])
                }
            })
        } else {
            showTrip(wrapper.data)
        }
    }

    private fun showTrip(trip: HomeTripsResult) {
        findViewById<TextView>(R.id.tv_vehicle_number).text = trip.vehicle
        findViewById<TextView>(R.id.tv_device_id).text = trip.device
        findViewById<TextView>(R.id.tv_source).text = trip.srcname
        findViewById<TextView>(R.id.tv_destination).text = trip.destname
        findViewById<TextView>(R.id.tv_status).text = trip.status
        apiUtility.getMilestones(this, trip._id, object : APIUtility.ResponseListener<MilestoneResponse> {
            override fun onResult(result: MilestoneResponse?) {
                // Only the first result's milestones are listed. The adapter is attached when the
                // response arrives, so the list stays empty until then.
                milestoneList.adapter = MilestoneAdapter(this@TripDetailsActivity, result!!.result[0].milestones)
            }
        })
    }
}
