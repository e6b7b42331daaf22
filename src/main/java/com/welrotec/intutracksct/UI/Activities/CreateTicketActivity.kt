/*
 * Collects a category through the SupportCategoryAdapter callback, which stores the latest choice.
 * On submit it builds a CreateTicketRequest from the launch extras, that choice and the typed
 * description, then posts it with createNewTicket. When the listener fires, the screen shows the
 * server message and closes.
 */
package com.welrotec.intutracksct.UI.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Support.Tickets.CreateTicketRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.SupportCategoryAdapter
import com.welrotec.intutracksct.Utilities.AppUtils

/**
 * A new support ticket: a category saved at sign-in and a description, for the trip in the
 * "device" and "id" extras when opened from a ticket. Answers result 1 once the ticket is created.
 */
class CreateTicketActivity : BaseActivity(), SupportCategoryAdapter.SupportCategoryAdapterCallback {

    lateinit var categoryList: RecyclerView
    lateinit var description: EditText
    lateinit var submit: Button
    /**
     * Null until a category is chosen, so submitting first sends the request with no category.
     */
    private var category: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_ticket)
        categoryList = findViewById(R.id.rv_issue_category)
        description = findViewById(R.id.et_ticket_desc)
        submit = findViewById(R.id.btn_ticket_submit)

        categoryList.layoutManager = LinearLayoutManager(this)
        categoryList.adapter = SupportCategoryAdapter(this)
        submit.setOnClickListener { createTicket() }
    }

    /**
     * Each selection overwrites the previous one, so the last choice is the one sent.
     */
    override fun onCategorySelected(category: String) {
        this.category = category
    }

    /**
     * Nothing is checked before sending: missing extras stay null and an empty description goes as
     * an empty string.
     */
    private fun createTicket() {
        val request = CreateTicketRequest()
        request.device = intent.getStringExtra("device")
        request.trip_id = intent.getStringExtra("id")
        request.category = category
        request.description = description.text.toString()
        apiUtility.createNewTicket(this, request, object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(result: BaseResponse?) {
                AppUtils.showToast(this@CreateTicketActivity, result!!.message)
                setResult(1)
                finish()
            }
        })
    }
}
