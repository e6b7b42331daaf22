/*
 * Lists notification payloads with their time, title and body, and shows one action button for
 * each payload that carries details. The button's label and its action both depend on whether the
 * title contains "consent", ignoring case. Consent titles send a consent status request through
 * APIUtility and show the returned message in a dialog. All other titles open the phone dialer
 * with the phone number from the details.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.Bean.Notification.DataPayload
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Utilities.AppUtils

class NotificationAdapter(val context: Context,private val payloads: ArrayList<DataPayload>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
   lateinit var apiUtility: APIUtility

    init {
        // Fetched once per adapter; the !! throws NullPointerException during construction if the
        // application has no API client.
        apiUtility = IntuApplication.getApiClient()!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindNotification(holder as NotificationViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        createNotificationHolder(parent)


    private fun createNotificationHolder(parent: ViewGroup): NotificationViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_notification_center, parent, false)
        return  NotificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  payloads.size
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView
        val titleView: TextView
        val bodyView: TextView
        val actionButton: Button
        init {
            timeView = itemView.findViewById(R.id.tv_msg_time)
            titleView = itemView.findViewById(R.id.tv_msg_title)
            bodyView = itemView.findViewById(R.id.tv_msg_body)
            actionButton = itemView.findViewById(R.id.btn_action)
        }
    }

    private fun bindNotification(holder: NotificationViewHolder, position: Int) {
        val payload = payloads[position]
        holder.titleView.setText(payload.title)
        holder.bodyView.setText(payload.body)
        // A payload without details has no date, so its time stays empty.
        holder.timeView.setText(payload.details?.let { AppUtils.formatDateFromMillisString(it.date) })
        // Without details the button is hidden, so the click listener below, though still
        // attached, cannot be tapped.
        if(payload.details==null)
        {
            holder.actionButton.visibility = View.GONE
        }
        else{
            holder.actionButton.visibility = View.VISIBLE
            // The match ignores case, so a title such as "New CONSENT request" gets the Consent
            // label. The click handler repeats the same test, which keeps the label and the action
            // in step.
            if(payload.title.contains("consent",true))
            {
                holder.actionButton.text= "Consent"
            }
            else{
                holder.actionButton.text = "Call"
            }
        }
        holder.actionButton.setOnClickListener {

            if(payload.title.contains("consent",true))
            {
                val phone = payload.details.phone
                sendConsentRequest(phone)

            }
            else{
                // ACTION_DIAL opens the dialer with "tel:" plus the phone number filled in; it
                // does not place the call itself.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:"+payload.details.phone)
                context.startActivity(intent)
            }
        }
    }


    /**
     * Builds a ConsentStatusRequest from the number with true as its second argument, and shows
     * the response message in an alert dialog. A null response makes the !! throw.
     */
    fun sendConsentRequest(number:String)
    {

        apiUtility.getConsentStatus(context, true, ConsentStatusRequest(number,true), object :
            APIUtility.ResponseListener<ConsentListResponse?> {
            override fun onResult(consentListResponse: ConsentListResponse?) {
                AppUtils.showAlertDialog(context,consentListResponse!!.message)
            }

        })
    }

}
