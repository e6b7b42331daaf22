/*
 * Lets the user report a location for a trip: an address typed into a field and a date and time
 * chosen from a bottom-sheet picker. Taps on the time field and the submit button both go through
 * onClick. The picker stores its choice in selectedTime. submitLocation checks both fields, then
 * builds a LocationUpdateRequest with the "id" argument as trip id and sends it through the shared
 * API client; when the listener fires, the fragment pops itself off the back stack.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.welrotec.intutracksct.Bean.LocationUpdate.LocationUpdateRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility

class LocationFragment : Fragment(), View.OnClickListener {

    internal lateinit var location: EditText
    internal lateinit var city: TextView
    internal lateinit var time: EditText
    internal lateinit var submit: Button

    internal lateinit var apiUtility: APIUtility
    /**
     * Milliseconds of the picked date; 0 means no time has been chosen yet, and submitLocation
     * treats that as missing.
     */
    internal var selectedTime: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragnment
        val rootView = inflater.inflate(R.layout.fragment_location, container, false)
        apiUtility = IntuApplication.getApiClient()!!

        location = rootView.findViewById(R.id.et_diag_loc)
        city = rootView.findViewById(R.id.tv_city)
        time = rootView.findViewById(R.id.et_diag_time)
        submit = rootView.findViewById(R.id.btn_submit)

        submit.setOnClickListener(this)
        time.setOnClickListener(this)
        // With no key listener the field can't be typed into, so its value comes only from the
        // picker opened by the click listener.
        time.keyListener = null
        // arguments!! throws when no arguments were passed; the catch swallows that and leaves the
        // city text as inflated.
        try {
            city.text = arguments!!.getString("last_location")
        }catch (ex: Exception){

        }

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // barebones implementation to track
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_submit -> submitLocation()

            R.id.et_diag_time -> showDateTimePicker()
        }
    }

    private fun sendLocationUpdate(request: LocationUpdateRequest) {
        apiUtility.updateLocation(activity!!, request, object : APIUtility.ResponseListener<Any> {
            override fun onResult(response: Any?) {
                // Navigates back whatever the response holds, since the listener ignores its
                // contents.
                goBack()
            }
        })

    }

    private fun showDateTimePicker() {
        SingleDateAndTimePickerDialog.Builder(activity).bottomSheet()
                .displayListener { }
                .title("Select Date & Time")
                .listener { date ->
                    time.setText(date.toString())
                    // The field shows the Date's default toString text, while the request keeps
                    // its epoch milliseconds.
                    selectedTime = date.time
                }.display()

    }

    private fun submitLocation() {

        val view: View

        // Checks run in order. An empty address is flagged first, even when a time is already
        // picked; only a filled address with selectedTime 0 gets the time error.
        if (TextUtils.isEmpty(location.text.toString())) {
            location.error = "Enter an Address"
            view = location
        } else if (selectedTime == 0L) {
            time.error = "Select a Time"
            view = time
        } else {

            val locationUpdateRequest = LocationUpdateRequest()
            locationUpdateRequest.address = location.text.toString()
            locationUpdateRequest.time = selectedTime
            locationUpdateRequest.tripId = arguments!!.getString("id")

            // Returns before requestFocus, since a valid form has no field to focus.
            sendLocationUpdate(locationUpdateRequest)
            return
        }

        // Focuses the field that failed so the user lands on its error.
        view.requestFocus()
    }

    private fun goBack() {
        activity!!.supportFragmentManager.popBackStack()
    }

    companion object {

        private val TAG = "LocationFragment"
    }

    private var cachedViews: HashMap<Any, Any>? = null

    private fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
