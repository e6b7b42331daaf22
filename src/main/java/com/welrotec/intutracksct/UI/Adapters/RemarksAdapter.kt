/*
 * Shows a list of remark entries, each with type, quantity and invoice text and a close icon that
 * deletes the entry. items is the list passed to the constructor, not a copy, so addItem and
 * removeItem also change the caller's list and then redraw every row.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welrotec.intutracksct.Bean.Epod.ReceiveRemarks
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.viewholders.RemarksHolder

class RemarksAdapter(private val context: Context, data: ArrayList<ReceiveRemarks>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Readable from outside but assigned only inside; callers can read it to collect the remarks
     * left after edits.
     */
    var items: ArrayList<ReceiveRemarks>
        private set

    init {
        this.items = data
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as RemarksHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    private fun createHolder(parent: ViewGroup): RemarksHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_epod_remarks, parent, false)
        return RemarksHolder(view)
    }

    private fun bindHolder(holder: RemarksHolder, position: Int) {
        val item = items[position]
        // Serialises the bound item to JSON for a debug log on every bind.
        val gson = Gson()
        val json = gson.toJson(item)
        Log.d("REMARKSADAPTER", json)

        holder.typeText.setText(item.type)
        holder.quantityText.setText(item.quantity)
        holder.invoiceText.setText(item.invoice)

        // The position is captured at bind time; notifyDataSetChanged after each removal rebinds
        // every row, so the remaining rows pick up fresh positions.
        holder.closeIcon.setOnClickListener {
            removeItem(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun removeItem(position: Int)
    {
        this.items.removeAt(position)
        notifyDataSetChanged()
    }

    fun addItem(remarks: ReceiveRemarks)
    {
        this.items.add(remarks)
        notifyDataSetChanged()
    }


}
