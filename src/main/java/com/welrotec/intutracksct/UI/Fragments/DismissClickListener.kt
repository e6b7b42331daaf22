/*
 * Dismisses the dialog it was created with when its view is clicked.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.app.Dialog
import android.view.View

internal class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog!!.dismiss()
    }
}
