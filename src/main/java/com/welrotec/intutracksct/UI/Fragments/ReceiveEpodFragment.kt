/*
 * Collects the answers on the receive tab: three check boxes and, for damaged and short, a list of
 * remark lines built from three text fields. One setupSection builds both sections. It ties each
 * box to its section's visibility and returns the adapter that holds the section's lines. The
 * remark getters and hasSelection expose this state to whoever reads the form.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Epod.ReceiveRemarks
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.adapters.RemarksAdapter

/**
 * The transporter's receive tab: received, damaged or short. Damaged and short each open a list
 * of lines (type, quantity, invoice) that are added from the fields above it and removed from the
 * list.
 */
class ReceiveEpodFragment : Fragment() {
    lateinit var receivedCheck: CheckBox
    lateinit var damageCheck: CheckBox
    lateinit var shortageCheck: CheckBox
    lateinit var damageAdapter: RemarksAdapter
    lateinit var shortageAdapter: RemarksAdapter

    /** The damage lines, while damaged is ticked. */
    val damageRemarks: ArrayList<ReceiveRemarks>
        get() = if (damageCheck.isChecked) damageAdapter.items else ArrayList()

    /** The shortage lines, while short is ticked. */
    val shortageRemarks: ArrayList<ReceiveRemarks>
        get() = if (shortageCheck.isChecked) shortageAdapter.items else ArrayList()

    /**
     * True when any of the three boxes is ticked; a ticked section with no lines still counts. The
     * getters above return the adapter's own list while their box is ticked and a new empty list
     * otherwise. So unticking leaves the lines out without deleting them, and ticking again brings
     * them back.
     */
    fun hasSelection(): Boolean = receivedCheck.isChecked || damageCheck.isChecked || shortageCheck.isChecked

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_receive_epod, container, false)
        receivedCheck = view.findViewById(R.id.btn_receive)
        damageCheck = view.findViewById(R.id.cb_damage)
        shortageCheck = view.findViewById(R.id.cb_shortage)
        damageAdapter = setupSection(view, damageCheck, R.id.ll_damage, R.id.rv_damage, R.id.btn_add_damage,
            R.id.et_damage_type, R.id.et_damage_quantity, R.id.et_damage_invoice)
        shortageAdapter = setupSection(view, shortageCheck, R.id.ll_shortage, R.id.rv_shortage, R.id.btn_add_shortage,
            R.id.et_shortage_type, R.id.et_shortage_quantity, R.id.et_shortage_invoice)
        return view
    }

    private fun setupSection(view: View, check: CheckBox, sectionId: Int, listId: Int, addId: Int,
                             typeId: Int, quantityId: Int, invoiceId: Int): RemarksAdapter {
        val section = view.findViewById<View>(sectionId)
        // The section's starting visibility comes from the layout; only later ticks change it.
        check.setOnCheckedChangeListener { _, checked -> section.visibility = if (checked) View.VISIBLE else View.GONE }
        val adapter = RemarksAdapter(requireContext(), ArrayList())
        val list = view.findViewById<RecyclerView>(listId)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        val type = view.findViewById<EditText>(typeId)
        val quantity = view.findViewById<EditText>(quantityId)
        val invoice = view.findViewById<EditText>(invoiceId)
        // Each tap adds one line holding the three fields' text as typed, empty fields included,
        // then clears the fields for the next line.
        view.findViewById<View>(addId).setOnClickListener {
            val remarks = ReceiveRemarks()
            remarks.type = type.text.toString()
            remarks.quantity = quantity.text.toString()
            remarks.invoice = invoice.text.toString()
            adapter.addItem(remarks)
            type.text.clear()
            quantity.text.clear()
            invoice.text.clear()
        }
        // This returned adapter is the one the damage and shortage getters read from.
        return adapter
    }
}
