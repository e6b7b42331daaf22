/*
 * Builds a read-only trip summary from the dialog's "trip" argument. It unwraps the serialized
 * TripDetailWrapper, copies the trip's fields into the layout's text views and closes on the
 * cancel button.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * A trip's summary over the list it was opened from; the argument "trip" is a TripDetailWrapper
 * carrying the trip's data.
 */
class TripDetailDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_trip_detail, container, false)
        // requireArguments throws if the dialog was created without arguments. The cast throws if
        // "trip" is absent or holds another type.
        val trip = (requireArguments().getSerializable("trip") as TripDetailWrapper).data
        view.findViewById<TextView>(R.id.tv_veh_no).text = trip.vehicle
        view.findViewById<TextView>(R.id.tv_device_no).text = trip.device
        view.findViewById<TextView>(R.id.tv_source).text = trip.srcname
        view.findViewById<TextView>(R.id.tv_destination).text = trip.destname
        view.findViewById<TextView>(R.id.tv_status).text = trip.status
        // start_time is read as epoch milliseconds and shown in the device's locale and time zone.
        view.findViewById<TextView>(R.id.tv_start_time).text = AppUtils.formatDateTime(trip.start_time)
        // Both distances get one trailing unit, e.g. 300 and 1200 show as "300 / 1200 m".
        view.findViewById<TextView>(R.id.tv_distance_travelled).text = "${trip.distance_travelled} / ${trip.total_distance} m"
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        return view
    }
}
