/*
 * Shows a single button that sends an unlock request through the API client and, once the callback
 * fires, shows a "Device Unlocked" alert. The client is fetched while the view is created, and the
 * click handler relies on it being set by then.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Utilities.AppUtils

class UnlockFragment : Fragment(), View.OnClickListener {

    lateinit var unlockButton: Button
    /**
     * Nullable but assigned in onCreateView, so unlockDevice's non-null assertion holds only after
     * the view exists.
     */
    private var apiUtility: APIUtility? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        apiUtility = IntuApplication.getApiClient()!!
        val view = inflater.inflate(R.layout.fragment_unlock, container, false)
        unlockButton = view.findViewById(R.id.btn_unlock)
        unlockButton.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.btn_unlock) {
            unlockDevice()
        }
    }

    private fun unlockDevice() {
        // The result is ignored; any callback through onResult shows the same "Device Unlocked"
        // dialog, unless the fragment has detached before the response arrives.
        apiUtility!!.unlock(activity!!, object : APIUtility.ResponseListener<Any?> {
            override fun onResult(result: Any?) {
                showMessage()
            }

            private fun showMessage() {
                activity?.let { AppUtils.showAlertDialog(it, "Device Unlocked") }
            }
        })
    }

    /**
     * Only delegates to super; nothing the fragment holds is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
