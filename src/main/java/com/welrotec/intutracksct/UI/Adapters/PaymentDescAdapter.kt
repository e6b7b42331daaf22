/*
 * Shows a plain list of strings, one TextView per string, and serves as the inner description
 * strip in PaymentAdapter rows. Views are inflated from the parent ViewGroup's context rather than
 * the stored context. Each string is displayed exactly as given, with no formatting.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.R

class PaymentDescAdapter(
    private val context: Context,
    private val list: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PaymentDescViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    private fun createViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_payment_desc, viewGroup, false)
        return PaymentDescViewHolder(view)
    }

    private fun bindHolder(holder: PaymentDescViewHolder, position: Int) {
        // The row text comes straight from list[position]; the item count is the list's size.
        holder.descriptionView.text = list[position]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class PaymentDescViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descriptionView = itemView.findViewById<TextView>(R.id.payment_desc)
    }

}
