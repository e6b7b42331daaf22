/*
 * Feeds a spinner from key-value pairs, showing each pair's value in a spinner_layout row and
 * reusing rows the spinner hands back. getItem and getValue both return the value string, and item
 * IDs are simply positions.
 */
package com.welrotec.intutracksct.UI.Adapters.IPT

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.welrotec.intutracksct.Bean.Login.KeyValue
import com.welrotec.intutracksct.R

class MySpinnerAdapter(
    private val context: Context,
    data: ArrayList<KeyValue>
) : BaseAdapter() {
    private var items: ArrayList<KeyValue> = ArrayList()
    private var inflter: LayoutInflater? = null

    init {
        items = data
        // The inflater is looked up once here rather than for every row.
        inflter = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return getValueAt(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A row is inflated only when there is none to recycle; a recycled row just gets its text
        // replaced.
        if (view == null) {
            view = inflter!!.inflate(R.layout.spinner_layout, parent, false)
        }
        view!!.findViewById<TextView>(R.id.spinnerTarget).text = items[position].value
        return view
    }

    private fun getValueAt(position: Int): String {
        return items[position].value
    }

    fun getValue(position: Int): String {
        return items[position].value
    }
}
