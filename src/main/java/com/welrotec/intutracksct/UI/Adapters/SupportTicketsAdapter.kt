/*
 * Lists support tickets, binding each SupportTicketsResult's creator, category, trip route,
 * device, vehicle and creation time into a row inflated from item_tickets. Clicks go to the
 * hosting fragment through TicketActionListener: the card reports the primary action and the new
 * badge reports the secondary one, each carrying that row's ticket.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * The fragment is cast to TicketActionListener when the adapter is constructed, so a fragment that
 * does not implement it fails with ClassCastException at construction rather than on the first
 * click.
 */
class SupportTicketsAdapter(
    private val context: Context,
    fragment: Fragment,
    private var tickets: ArrayList<SupportTicketsResult>
) : RecyclerView.Adapter<SupportTicketsAdapter.TicketViewHolder>() {

    // The hosting fragment must implement the listener
    val listener: TicketActionListener = fragment as TicketActionListener

    /**
     * Both callbacks receive the ticket bound to the clicked row at its most recent bind.
     */
    interface TicketActionListener {
        fun onPrimaryAction(ticket: SupportTicketsResult)
        fun onSecondaryAction(ticket: SupportTicketsResult)
    }

    // Inner Holder Class
    inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: LinearLayout = itemView.findViewById(R.id.card)
        var phone: TextView = itemView.findViewById(R.id.tv_ticket_phone)
        val newBadge: TextView = itemView.findViewById(R.id.tv_ticket_new)
        val createdBy: TextView = itemView.findViewById(R.id.tv_ticket_created_by)

        init {
            phone = itemView.findViewById(R.id.tv_ticket_phone)
        }

        val time: TextView = itemView.findViewById(R.id.tv_ticket_time)

        val truckNo: TextView = itemView.findViewById(R.id.tv_ticket_truck_no)
        val src: TextView = itemView.findViewById(R.id.tv_ticket_src)
        val dest: TextView = itemView.findViewById(R.id.tv_ticket_dest)
        val category: TextView = itemView.findViewById(R.id.tv_ticket_category)
        val detailsLayout: LinearLayout = itemView.findViewById(R.id.ll_details)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder =
        createHolder(parent)

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) =
        bindHolder(holder, position)

    private fun createHolder(parent: ViewGroup): TicketViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tickets, parent, false)
        return TicketViewHolder(view)
    }

    private fun bindHolder(holder: TicketViewHolder, position: Int) {
        // position indexes tickets directly, so it must stay below tickets.size, the value
        // getItemCount reports.
        val ticket = tickets[position]

        holder.createdBy.text = "Created By ${ticket.created_by.username}"
        holder.category.text = ticket.category

        holder.dest.text = ticket.trip_details.destname
        holder.src.text = ticket.trip_details.srcname
        holder.phone.text = ticket.trip_details.device
        holder.truckNo.text = ticket.trip_details.vehicle

        // Hides the details layout when the trip has no source name
        if (ticket.trip_details.srcname == null)
            // Both branches assign visibility, so a recycled row that last showed a ticket without
            // a source does not stay hidden for a ticket that has one.
            holder.detailsLayout.visibility = View.GONE
        else
            holder.detailsLayout.visibility = View.VISIBLE

        holder.time.text = AppUtils.formatDateTime(ticket.createdAt)

        // The click listeners are replaced on each bind and capture that bind's ticket, so a
        // recycled row reports the ticket it now shows.
        holder.card.setOnClickListener {
            listener.onPrimaryAction(ticket)
        }

        holder.newBadge.setOnClickListener {
            listener.onSecondaryAction(ticket)
        }
    }

    override fun getItemCount() = tickets.size
}
