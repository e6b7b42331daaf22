/*
 * Keeps an in-memory list of drop strings, each shown as a numbered row. addDrop appends, and a
 * tap on a row removes it, with a full refresh after either change. getDrops returns the live list
 * itself.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.R

class DropsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var drops: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as VehicleViewHolder, position)
    }

    private fun createViewHolder(parent: ViewGroup): VehicleViewHolder {
        return VehicleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return drops.size
    }

    private fun bindViewHolder(holder: VehicleViewHolder, position: Int) {
        val drop = drops[position]
        // Numbering follows position, so removing "Drop 2" of three relabels the old "Drop 3" as
        // "Drop 2".
        holder.vehicleText.text = ("Drop " + (position + 1))
        holder.dropText.text = drop
        // The listener removes the position captured at bind time, and the full refresh in
        // removeDrop rebinds every row with its new position.
        holder.rootLayout.setOnClickListener { removeDrop(position) }
    }

    fun addDrop(drop: String) {
        drops.add(drop)
        notifyDataSetChanged()
    }

    fun removeDrop(index: Int) {
        // An index outside 0 until size throws IndexOutOfBoundsException.
        drops.removeAt(index)
        notifyDataSetChanged()
    }

    fun getDrops(): ArrayList<String> {
        return drops
    }

    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dropText: TextView = itemView.findViewById(R.id.tv_time)
        val vehicleText: TextView = itemView.findViewById(R.id.tv_veh)
        val rootLayout: RelativeLayout = itemView.findViewById(R.id.rl_root)
    }
}
