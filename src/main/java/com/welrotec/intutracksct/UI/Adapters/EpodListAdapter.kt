/*
 * Shows a filterable list of ePOD records in a RecyclerView, with each row showing route, truck,
 * delivery time and four completion checks. The constructor keeps the given list twice:
 * originalList stays the full source for searches, while list is what rows are bound from and is
 * replaced by ValueFilter when a search publishes. Row buttons report back through ActionListener,
 * which the hosting fragment must implement. Submitting also stores the row's id in AppSingleton
 * before calling onEpodAction, so the receiver can read which record was chosen.
 */
package com.welrotec.intutracksct.UI.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Epod.EpodListResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils
import java.util.Locale

class EpodListAdapter(
    private val context: Context,
    fragment: Fragment,
    list: kotlin.collections.ArrayList<EpodListResult>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Host fragment cast to the callback interface; set once in init and used by both row buttons.
     */
    private val listener: ActionListener
    /**
     * Full unfiltered list; every search starts from it, so narrowing one search never hides rows
     * from the next.
     */
    private val originalList: kotlin.collections.ArrayList<EpodListResult>
    /**
     * Rows currently shown; starts as the same list object as originalList and becomes a new list
     * after a non-empty search.
     */
    var list: kotlin.collections.ArrayList<EpodListResult>
    /**
     * Created lazily by getFilter and then reused for every later search.
     */
    private var filter: ValueFilter? = null

    /**
     * Implemented by the host fragment: onItemAction receives the row's record from the view
     * button, and onEpodAction receives 2 when the record's epod is done and 1 otherwise.
     */
    interface ActionListener {
        fun onItemAction(item: EpodListResult)
        fun onEpodAction(actionItem: Int)
    }

    init {
        this.originalList = list
        this.list = list
        // The cast throws ClassCastException if the fragment does not implement ActionListener, so
        // construction fails at once rather than on the first click.
        this.listener = fragment as ActionListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only EpodListHolder is ever created by onCreateViewHolder, so this cast holds for every
        // row.
        bindHolder(holder as EpodListHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return inflateHolder(group)
    }


    private fun inflateHolder(viewGroup: ViewGroup): EpodListHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_epod_list_new, viewGroup, false)
        return EpodListHolder(view)
    }

    /**
     * Each branch below sets both the text or icon and its colour, because a recycled holder still
     * shows whatever the previous row set.
     */
    private fun bindHolder(holder: EpodListHolder, position: Int) {
        val item: EpodListResult = list.get(position)

        holder?.identifierText?.setText(item.identifier)
        holder?.sourceText?.setText(item.srcname)
        holder?.destinationText?.setText(item.destname)
        // A null truck number shows N/A instead of keeping the previous row's text.
        if (item.truck_number != null)
            holder?.truckText?.setText(item.truck_number)
        else
            holder?.truckText?.setText("N/A");
        // A done epod shows its formatted verified_at time in green; otherwise N/A appears in the
        // primary text colour.
        item.epod.let { epod ->
            if (epod.isDone) {
                holder?.deliveryTimeText?.setText(AppUtils.formatDateTime(epod.verified_at))
                holder?.deliveryTimeText?.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                holder?.deliveryTimeText?.setText("N/A")
                holder?.deliveryTimeText?.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            }

            // Photos and remarks count as complete when their lists hold at least one entry; a
            // complete check gets the success icon and a green label, an incomplete one the
            // disabled icon and a gray label.
            if (epod?.photos?.size!! > 0) {
                holder?.pictureCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_success
                    )
                )
                holder?.pictureCheckText?.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                holder?.pictureCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_disabled
                    )
                )
                holder?.pictureCheckText?.setTextColor(ContextCompat.getColor(context, R.color.gray))
            }

            if (epod?.remarks?.size!! > 0) {
                holder?.remarksCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_success
                    )
                )
                holder?.remarksCheckText?.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                holder?.remarksCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_disabled
                    )
                )
                holder?.remarksCheckText?.setTextColor(ContextCompat.getColor(context, R.color.gray))
            }

            // The signature check only tests that a signature is present.
            if (epod?.signature != null) {
                holder?.signatureCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_success
                    )
                )
                holder?.signatureCheckText?.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                holder?.signatureCheckIcon?.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_epod_disabled
                    )
                )
                holder?.signatureCheckText?.setTextColor(ContextCompat.getColor(context, R.color.gray))
            }

            // The OTP check follows its own isDone flag, separate from the epod's isDone that
            // drives the delivery time and the submit action.
            epod.otp.let { otp ->
                if (otp.isDone) {
                    holder?.otpCheckIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_epod_success
                        )
                    )
                    holder?.otpCheckText?.setTextColor(ContextCompat.getColor(context, R.color.green))
                } else {
                    holder?.otpCheckIcon?.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_epod_disabled
                        )
                    )
                    holder?.otpCheckText?.setTextColor(ContextCompat.getColor(context, R.color.gray))
                }
            }

            // Listeners are reassigned on every bind, so a recycled row never fires for the item
            // it showed before.
            holder?.viewButton?.setOnClickListener {
                listener.onItemAction(item)
            }

            holder?.submitButton?.setOnClickListener {
                // The id is stored before the callback so the handler can read the selected record
                // from AppSingleton.
                AppSingleton.getInstance().setSelectedId(item._id)
                if (item.epod.isDone)
                    listener.onEpodAction(2)
                else
                    listener.onEpodAction(1)
            }
        }
    }

    override fun getItemCount() = list.size

    override fun getFilter(): Filter {
        if (filter == null)
            filter = ValueFilter()
        return filter!!
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values.
     */
    inner class EpodListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val submitButton: Button = itemView.findViewById(R.id.btn_epod_submit)
        val viewButton: Button = itemView.findViewById(R.id.btn_view)
        val sourceText: TextView = itemView.findViewById(R.id.tv_epod_source)
        val destinationText: TextView = itemView.findViewById(R.id.tv_epod_destination)
        val deliveryTimeText: TextView = itemView.findViewById(R.id.tv_epod_delivery_time)
        val truckText: TextView = itemView.findViewById(R.id.tv_epod_truck)
        val identifierText: TextView = itemView.findViewById(R.id.tv_epod_identifier)

        val otpCheckText: TextView = itemView.findViewById(R.id.tv_chck_otp)
        val pictureCheckText: TextView = itemView.findViewById(R.id.tv_chck_picture)
        val signatureCheckText: TextView = itemView.findViewById(R.id.tv_chck_signature)
        val remarksCheckText: TextView = itemView.findViewById(R.id.tv_chck_remarks)

        val otpCheckIcon: ImageView = itemView.findViewById(R.id.iv_chck_otp)
        val remarksCheckIcon: ImageView = itemView.findViewById(R.id.iv_check_remarks)
        val pictureCheckIcon: ImageView = itemView.findViewById(R.id.iv_chck_picture)
        val signatureCheckIcon: ImageView = itemView.findViewById(R.id.iv_chck_signature)
    }

    private inner class ValueFilter : Filter() {
        /**
         * Runs on a Filter worker thread and builds a new list of records whose identifier,
         * destination name or source name contains the query, ignoring case under the default
         * locale. For example, the query "PUN" lowercases to "pun" and keeps a record whose
         * srcname is "Pune". A null or empty query returns originalList itself.
         */
        override fun performFiltering(sequence: CharSequence?): FilterResults {
            var results = FilterResults()
            if (sequence != null && sequence.length > 0) {
                var tempList: ArrayList<EpodListResult> = ArrayList<EpodListResult>()
                for (i in 0 until originalList.size) {
                    if (originalList.get(i).identifier.lowercase(Locale.getDefault()).contains(
                            sequence.toString().lowercase(Locale.getDefault())
                        )
                        || originalList.get(i).destname.lowercase(Locale.getDefault()).contains(
                            sequence.toString().lowercase(Locale.getDefault())
                        )
                        || originalList.get(i).srcname.lowercase(Locale.getDefault()).contains(
                            sequence.toString().lowercase(Locale.getDefault())
                        )
                    ) {
                        tempList.add(originalList.get(i))
                    }
                }
                results.count = tempList.size
                results.values = tempList
            } else {
                results.count = originalList.size
                results.values = originalList
            }
            return results
        }

        /**
         * Runs on the main thread; it replaces list with the published result and redraws all
         * rows. A null values field leaves the current rows unchanged.
         */
        override fun publishResults(charSequence: CharSequence?, results: FilterResults) {
            if (results.values != null) {
                list = results.values as ArrayList<EpodListResult>
                notifyDataSetChanged()
            }
        }

    }

}
