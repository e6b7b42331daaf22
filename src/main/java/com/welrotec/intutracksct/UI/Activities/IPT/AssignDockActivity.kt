/*
 * Lets the user pick a dock for one open trip and sends that assignment to the server. Setup reads
 * the trip passed in the intent and requests the dock list, which becomes the list's adapter.
 * Typing in the search box filters that adapter, and tapping a dock comes back through
 * onDockSelected, which stores the choice and shows the confirm button. Confirm sends the dock and
 * trip ids, then toasts the server message and closes the screen. onClick depends on
 * onDockSelected having run first, because dockResult has no value until then.
 */
package com.welrotec.intutracksct.UI.Activities.IPT

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.IPT.Docks.DockResponse
import com.welrotec.intutracksct.Bean.IPT.Docks.DocksResult
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Activities.BaseActivity
import com.welrotec.intutracksct.UI.Adapters.IPT.AssignDockAdapter
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * Implements its own text, click and dock-selection callbacks, so this activity is the single
 * listener for the search box, the confirm button and the adapter.
 */
class AssignDockActivity : BaseActivity(), TextWatcher, View.OnClickListener, AssignDockAdapter.DockSelectListener {

    lateinit var docksView: RecyclerView
    lateinit var searchEditText: EditText
    lateinit var vehicleNumberText: TextView
    lateinit var confirmButton: Button
    /**
     * Set only in onDockSelected; a later selection replaces the earlier one.
     */
    lateinit var dockResult: DocksResult
    /**
     * The trip whose _id is sent with the dock assignment.
     */
    lateinit var tripData: OpenTransactionResult

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assign_dock)
        initViews()
    }

    private fun initViews() {
        docksView = findViewById(R.id.rv_assign_dock)
        docksView.layoutManager = LinearLayoutManager(this@AssignDockActivity)
        searchEditText = findViewById(R.id.et_search_dock)
        vehicleNumberText = findViewById(R.id.tv_veh_no)
        confirmButton = findViewById(R.id.btn_cofirm)
        confirmButton.setOnClickListener(this)
        searchEditText.addTextChangedListener(this)
        // The caller must put an OpenTransactionResult under "data"; a missing or different extra
        // makes this cast throw.
        tripData = intent.getSerializableExtra("data") as OpenTransactionResult
        loadDocks()
    }

    private fun loadDocks() {
        apiUtility.getDocks(this, object : APIUtility.ResponseListener<DockResponse> {
            override fun onResult(response: DockResponse?) {
                // The adapter is only set once the dock list arrives; text typed in the search box
                // before then filters nothing.
                docksView.adapter = AssignDockAdapter(this@AssignDockActivity, response!!.result)
            }

        })
    }

    /**
     * Called by AssignDockAdapter when a row is chosen; confirm stays usable from then on, even
     * after later filtering.
     */
    override fun onDockSelected(data: DocksResult) {
        this.dockResult = data
        confirmButton.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        assignDock()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * The nullable cast and safe calls skip filtering while the adapter is still unset.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        (docksView.adapter as AssignDockAdapter?)?.filter?.filter(s)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Sends the chosen dock's _id and place with the trip's _id; the screen closes only when the
     * listener is called with a result.
     */
    private fun assignDock() {
        apiUtility.assignDock(this, dockResult._id, tripData._id, dockResult.place, object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(response: BaseResponse?) {
                AppUtils.showToast(applicationContext, response!!.message)
                finish()
            }

        })
    }
}
