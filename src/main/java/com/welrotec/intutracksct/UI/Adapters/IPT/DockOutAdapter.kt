/*
 * Shows one editable row per container, hinting it with the lane and filling it with the stored
 * container ID, and writes each edit straight back into that container's record. bindViewHolder
 * swaps a per-holder watcher on every bind, and getItemList returns the very list the rows write
 * into.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.ContainerId
import com.welrotec.intutracksct.R

class DockOutAdapter(
    private val context: Context,
    data: ArrayList<ContainerId>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the list passed to the constructor, not a copy, so row edits also change the
     * caller's list.
     */
    private val dataSource: ArrayList<ContainerId> = data
    var items: ArrayList<ContainerId> = ArrayList()

    init {
        items = dataSource
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ContainerIdViewHolder.
        bindViewHolder(holder as ContainerIdViewHolder, position)
    }

    private fun createViewHolder(parent: ViewGroup): ContainerIdViewHolder {
        return ContainerIdViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dock_out, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun bindViewHolder(holder: ContainerIdViewHolder, position: Int) {
        val containerId = items[position]
        // The lane shows only while the field is empty, that is, when the container ID is blank.
        holder.containerIdField.hint = containerId.lane //Lane ID
        // A recycled field drops the watcher of the row it showed before, then shows this item's
        // container ID, so typed text only ever reaches the item the row is bound to.
        holder.containerIdField.removeTextChangedListener(holder.watcher)
        holder.containerIdField.setText(containerId.container_id)
        // The new watcher is attached only after setText, so loading the stored ID writes nothing
        // back.
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change stores the whole current text; typing "AB" stores "A", then "AB".
                items[position].container_id = s.toString()
            }
            override fun afterTextChanged(s: Editable) {
            }
        }
        holder.containerIdField.addTextChangedListener(holder.watcher)
    }

    fun getItemList(): ArrayList<ContainerId> {
        return items
    }

    inner class ContainerIdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerIdField: EditText = itemView.findViewById(R.id.et_container)
        /**
         * Holds the watcher last attached to this row so the next bind can detach it; null before
         * the first bind.
         */
        var watcher: TextWatcher? = null
    }
}
