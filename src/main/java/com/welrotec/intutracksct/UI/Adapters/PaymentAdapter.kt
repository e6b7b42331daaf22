/*
 * Lists payment entries as a label, a value prefixed with "Rs " and an optional horizontal strip
 * of description strings. The strip is a nested RecyclerView driven by PaymentDescAdapter. Each
 * holder gives its nested list a horizontal LinearLayoutManager once when it is created, and
 * binding only swaps the inner adapter. A divider separates rows and is hidden under the last one.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Payment.PaymentResult
import com.welrotec.intutracksct.R

class PaymentAdapter(private val context: Context, private val list: ArrayList<PaymentResult>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PaymentViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    private fun createViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_payment_details, viewGroup, false)
        return PaymentViewHolder(view)
    }

    private fun bindHolder(holder: PaymentViewHolder, position: Int) {
        val model = list[position]
        // Shows the value's string form after "Rs ", so a value of 250 reads "Rs 250".
        holder.valueView.text = "Rs ${model.value}"
        holder.labelView.text = model.label

        // A fresh PaymentDescAdapter is built on every bind. When desc is empty, the adapter is
        // cleared and the strip collapsed with GONE, so a reused holder shows no descriptions left
        // over from an earlier row.
        if (model.desc.size > 0) {
            holder.descriptionRecycler.adapter = PaymentDescAdapter(context, model.desc)
            holder.descriptionRecycler.visibility = View.VISIBLE
        } else {
            holder.descriptionRecycler.adapter = null
            holder.descriptionRecycler.visibility = View.GONE
        }

        // Only the last row hides the divider: with 3 items, positions 0 and 1 show it and
        // position 2 does not. Both branches set visibility because holders are reused across
        // positions.
        if (position == list.size - 1) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelView = itemView.findViewById<TextView>(R.id.tv_payment_label)
        val valueView = itemView.findViewById<TextView>(R.id.tv_payment_value)
        val divider = itemView.findViewById<ImageView>(R.id.iv_line)
        val descriptionRecycler = itemView.findViewById<RecyclerView>(R.id.rv_payment_details_desc)

        init {
            // Set once per holder because the nested RecyclerView needs a layout manager before it
            // can lay out; bindHolder only replaces its adapter.
            descriptionRecycler.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

}
