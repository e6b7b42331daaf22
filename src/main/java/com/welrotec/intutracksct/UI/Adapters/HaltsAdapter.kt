/*
 * Renders Halts records from the caller's ArrayList, held by reference, as rows with location,
 * vendor, device and vehicle text and a coloured status dot based on halt duration. Tapping a row
 * opens TripDetailsActivity with a TripDetailWrapper carrying the halt's id and fetchData set to
 * true. The call button opens the dialer with the getDevice value as the number. Changes the
 * caller makes to the list appear only after the caller notifies the adapter.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Extras.TripDetailWrapper
import com.welrotec.intutracksct.Bean.Summary.Halts
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.Activities.TripDetailsActivity
import com.welrotec.intutracksct.Utilities.AppUtils

class HaltsAdapter(val context: Context, private val halts: ArrayList<Halts>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(atHolder: RecyclerView.ViewHolder, position: Int) {
        bindHalt(atHolder as HaltsViewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createViewHolder(viewGroup)
    }

    private fun createViewHolder(viewGroup: ViewGroup): HaltsViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_halts, viewGroup, false)
        return HaltsViewHolder(view)
    }

    private fun bindHalt(haltsHolder: HaltsViewHolder, pos: Int) {

        val halt = halts[pos]
        haltsHolder.locationView.text = halt.getLast_location()
        haltsHolder.vendorView.text = halt.getVendor()
        haltsHolder.driverView.text = halt.getDevice()
        haltsHolder.vehicleView.text = halt.getVehicle()



        // The three checks run in order, so the last match wins: over 12 hours shows red, from 6
        // yellow, under 6 green.
        if (AppUtils.getHoursDifference(halt.getHalt_duration()) >= 6)
            haltsHolder.statusIcon.setImageResource(R.drawable.circle_light_yellow)
        // Worked cases for a getHoursDifference result: 8 passes only the first test and stays
        // yellow, while 15 passes the first two, so red replaces yellow. Exactly 12 stays yellow
        // because this test is strict, and exactly 6 is yellow because the green test excludes it.
        if (AppUtils.getHoursDifference(halt.getHalt_duration()) > 12)
            haltsHolder.statusIcon.setImageResource(R.drawable.circle_light_red)
        if (AppUtils.getHoursDifference(halt.getHalt_duration()) < 6)
            haltsHolder.statusIcon.setImageResource(R.drawable.circle_light_green)


        haltsHolder.rootView.setOnClickListener {

            val intent = Intent(context, TripDetailsActivity::class.java)
            val wrapper = TripDetailWrapper()
            wrapper.setFetchData(true)
            wrapper.setTripId(halt.get_id())
            wrapper.setNotification_id(0)
            // putExtra accepts the wrapper only as a Parcelable or Serializable, and it travels
            // under the key "trip". The notification id is set to 0 explicitly before sending.
            intent.putExtra("trip", wrapper)
            context.startActivity(intent)

        }

        haltsHolder.callButton.setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + halt.getDevice())
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return halts.size
    }

    /**
     * Looks up each item_halts view once per created holder, so rebinding a recycled row reuses
     * these references instead of searching the layout again.
     */
    inner class HaltsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: LinearLayout = itemView.findViewById(R.id.root)
        val vehicleView: TextView = itemView.findViewById(R.id.tv_halts_veh)
        val driverView: TextView = itemView.findViewById(R.id.tv_halts_driver)
        val vendorView: TextView = itemView.findViewById(R.id.tv_halts_vendor)
        val locationView: TextView = itemView.findViewById(R.id.tv_halts_loc)
        val statusIcon: ImageView = itemView.findViewById(R.id.iv_halts_status)
        val callButton: Button = itemView.findViewById(R.id.btn_call)
    }

    companion object {
        private val MAGIC_VALUE = 151515
    }
}
