/*
 * Shows open transactions and filters them by vehicle text. The bound list starts as the
 * constructor's list. The filter swaps it for a new list of matches, or back to that same list on
 * an empty query. Each row's tap hands its transaction to the host's listener.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * Lists transactions by vehicle, status and gate-in time and reports the tapped one to the hosting
 * context, which must implement OpenTransactionListener.
 */
class OpenTransactionAdapter(private val context: Context, data: ArrayList<OpenTransactionResult>) : RecyclerView.Adapter<OpenTransactionAdapter.TransactionViewHolder>(), Filterable {

    var transactionList: ArrayList<OpenTransactionResult> = data
    private val allTransactions: ArrayList<OpenTransactionResult> = data
    /**
     * The cast runs at construction, so a context that does not implement OpenTransactionListener
     * throws ClassCastException as soon as the adapter is created.
     */
    val callback: OpenTransactionListener = context as OpenTransactionListener
    private var filter: TransactionFilter? = null

    interface OpenTransactionListener {
        fun onTransactionClicked(data: OpenTransactionResult)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        return TransactionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_open_transaction, parent, false))
    }

    override fun getItemCount(): Int {
        return transactionList.size
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = transactionList[position]
        // The vehicle is shown uppercased while the filter compares in lowercase, so a search
        // matches however it is typed.
        holder.vehicleText.text = transaction.vehicle.uppercase()
        holder.statusText.text = transaction.vehicle_status
        holder.timeText.text = AppUtils.formatDateTime(transaction.gate_in_time_epoch)
        // The listener captures the transaction bound at this position, so a tap after filtering
        // reports the row as it is shown.
        holder.itemView.setOnClickListener { callback.onTransactionClicked(transaction) }
    }

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = TransactionFilter()
        }
        return filter as TransactionFilter
    }

    inner class TransactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vehicleText: TextView = itemView.findViewById(R.id.tv_veh)
        val statusText: TextView = itemView.findViewById(R.id.tv_veh_status)
        val timeText: TextView = itemView.findViewById(R.id.tv_time)
    }

    /**
     * Keeps the transactions whose vehicle contains the query, ignoring case; an empty query shows
     * them all.
     */
    private inner class TransactionFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // For example, with the vehicles "MH12AB" and "KA01CD", the query "ab" yields a new
            // list holding only the first. count is left unset, since publishResults reads only
            // values.
            results.values = if (constraint.isNullOrEmpty()) allTransactions
            else ArrayList(allTransactions.filter { it.vehicle.lowercase().contains(constraint.toString().lowercase()) })
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            transactionList = results.values as ArrayList<OpenTransactionResult>
            notifyDataSetChanged()
        }
    }
}
