/*
 * Holds the type, invoice and quantity text views and the close icon of one remarks row, looked up
 * once when the holder is created so binding code can set them directly.
 */
package com.welrotec.intutracksct.UI.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.R

class RemarksHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val typeText: TextView = itemView.findViewById(R.id.tv_item_type)
    val invoiceText: TextView = itemView.findViewById(R.id.tv_item_invoice)
    val quantityText: TextView = itemView.findViewById(R.id.tv_item_quantity)
    val closeIcon: ImageView = itemView.findViewById(R.id.iv_close)

}
