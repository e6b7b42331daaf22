/*
 * Holds one shared progress dialog. show creates and displays a non-cancelable dialog only when
 * none is showing, and dismiss closes it.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.welrotec.intutracksct.R

object SharedProgressDialog {
    private var dialog: Dialog? = null

    private val isDialogShowing: Boolean
        get() = dialog != null && dialog!!.isShowing

    @JvmStatic
    fun show(context: Context) {
        // The context must be an Activity, or the cast throws ClassCastException; a finishing
        // Activity gets no dialog.
        if (!isDialogShowing && !(context as Activity).isFinishing) {
            dialog = Dialog(context)
            dialog!!.setCancelable(false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.view_progress_dialog)
            dialog!!.show()
        }
    }

    @JvmStatic
    fun dismiss() {
        try {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        } catch (ex: IllegalArgumentException) {
        } catch (ex: Exception) {
        } finally {
            // Cleared in finally, so after any dismiss, even one that throws, the next show
            // creates a fresh dialog.
            dialog = null
        }
    }
}
