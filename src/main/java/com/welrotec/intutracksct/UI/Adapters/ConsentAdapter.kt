/*
 * Lists phone numbers with their consent state, filters them by number, and lets any row ask the
 * server for its consent again. originalList keeps the full set given at construction, while
 * consentList holds the rows shown, which the filter may swap for a matching subset. A refresh tap
 * swaps the row's icon for a spinner and calls requestConsent. The answer replaces the entry in
 * both lists, and notifyDataSetChanged rebinds every row, which restores the icons.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentListResult
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility

class ConsentAdapter(private val context: Context, private var consentList: ArrayList<ConsentListResult>) : RecyclerView.Adapter<ConsentAdapter.ConsentViewHolder>(), Filterable {


    private var consentService: APIUtility? = IntuApplication.getApiClient()
    // Only one consent refresh may run at a time
    var refreshEnabled = true
    /**
     * Holds the same list object as consentList until the first filter publishes results, so
     * writes made before then show up through both names.
     */
    private val originalList: ArrayList<ConsentListResult> = consentList

    override fun onBindViewHolder(holder: ConsentViewHolder, position: Int) {
        return bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentViewHolder {
        return inflateHolder(parent)
    }

    private fun inflateHolder(parent: ViewGroup): ConsentViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_consent, parent, false)
        return ConsentViewHolder(view)
    }

    private fun bindHolder(holder: ConsentViewHolder, position: Int) {
        val item = consentList[position]
        // Every bind resets the spinner and icon, so the rebind after a refresh answer hides any
        // spinner left showing.
        holder.progressBar.visibility = View.GONE
        holder.refreshButton.visibility = View.VISIBLE
        holder.phoneView.text = item.number
        item.operator?.let {
            holder.operatorView.text = item.operator?.uppercase()
        }
        // Only the exact string "allowed" is drawn green; any other value, including null, is
        // drawn red.
        if (consentList[position].consent == "allowed") {
            holder.statusView.text = item.consent
            holder.statusView.setTextColor(context.resources.getColor(R.color.green))
        } else {
            holder.statusView.text = item.consent
            holder.statusView.setTextColor(context.resources.getColor(R.color.red))
        }

        holder.refreshButton.setOnClickListener {
            IntuApplication.getAnalytics()!!.logEvent("consent_refresh", null)
            // The analytics event above is logged on every tap, even when this check drops the tap
            // because a refresh is pending.
            if (refreshEnabled) {
                refreshEnabled = false
                holder.progressBar.visibility = View.VISIBLE
                holder.refreshButton.visibility = View.GONE
                requestConsent(position, item.number)
            }
        }

        // The suggestion line is shown only when the item has one and hidden otherwise, so a
        // recycled row never keeps an old suggestion visible.
        item.consent_suggestion?.let {
            holder.suggestionView.text = item.consent_suggestion
            holder.suggestionView.visibility = View.VISIBLE
        } ?: run {
            holder.suggestionView.visibility = View.GONE
        }
    }

    /**
     * Sends the number to the consent service, and from its listener updates the lists and
     * re-enables refreshes.
     */
    fun requestConsent(position: Int, number: String) {
        // The row tapped, found again by identity when the answer comes, wherever a filter has put it.
        val row = consentList[position]
        consentService!!.getConsentStatus(context, false, ConsentStatusRequest(number, false), object : APIUtility.ResponseListener<ConsentListResponse> {
            override fun onResult(result: ConsentListResponse?) {
                handleResponse(result)
            }

            private fun handleResponse(response: ConsentListResponse?) {
                if (response!!.isStatus) {
                    // The first result replaces the tapped row in the full list and in the shown
                    // one. On a false status the row is kept, but the list is still redrawn so the
                    // spinner hides.
                    originalList.indexOf(row).let { if (it >= 0) originalList[it] = response.results[0] }
                    consentList.indexOf(row).let { if (it >= 0) consentList[it] = response.results[0] }
                }
                notifyDataSetChanged()
                refreshEnabled = true

            }

        })
    }

    override fun getItemCount(): Int {
        return consentList.size
    }

    inner class ConsentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
        internal val suggestionView: TextView = itemView.findViewById(R.id.tv_suggestion)
        internal val phoneView: TextView = itemView.findViewById(R.id.tv_phone)
        internal val operatorView: TextView = itemView.findViewById(R.id.tv_operator)
        internal val statusView: TextView = itemView.findViewById(R.id.tv_status)
        internal val refreshButton: ImageView = itemView.findViewById(R.id.refresh)

    }

    /**
     * Creates the filter on first use and returns that same instance after that.
     */
    override fun getFilter(): Filter {
        if (this.filter == null)
            this.filter = ValueFilter()
        return filter!!
    }

    private var filter: ValueFilter? = null

    private inner class ValueFilter : Filter() {

        /**
         * Android runs this off the main thread. A non-empty query keeps each entry from the full
         * list whose number contains the query, ignoring case, so "98" keeps "9876543210". An
         * empty or null query returns the full list object itself.
         */
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val results = FilterResults()
            if (constraint != null && constraint!!.isNotEmpty()) {
                val filterModelList = ArrayList<ConsentListResult>()
                for (i in 0 until originalList.size) {
                    if (originalList.get(i).number.lowercase().contains(constraint!!.toString().lowercase())) {
                        filterModelList.add(originalList.get(i))
                    }
                }
                results!!.count = filterModelList.size
                results!!.values = filterModelList
            } else{
                results!!.count = originalList.size
                results!!.values = originalList
            }
            return results
        }

        /**
         * Runs on the main thread and replaces the shown list with the result, so later refreshes
         * and getItemCount work on the filtered subset while originalList stays whole.
         */
        override fun publishResults(charSequence: CharSequence, results: Filter.FilterResults?) {
            consentList = results?.values as ArrayList<ConsentListResult>
            notifyDataSetChanged()
        }
    }


}
