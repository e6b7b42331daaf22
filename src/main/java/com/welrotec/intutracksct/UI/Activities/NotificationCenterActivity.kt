package com.welrotec.intutracksct.UI.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.Notification.NotificationResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.NotificationAdapter

class NotificationCenterActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_center)
        logoutCleanup()
    }

    private fun logoutCleanup() {
        setTabLayout(findViewById(R.id.tabs))
        setSettingsIcon(findViewById(R.id.iv_notification_settings))
        getSettingsIcon().setOnClickListener(this)
        // Setup RV
        setRecyclerView(findViewById(R.id.rv_notifications))
        // Both caches start empty, so the first visit to each tab always goes to the network.
        getRecyclerView().layoutManager = LinearLayoutManager(this)
        setConsentList(ArrayList())
        setDelayList(ArrayList())
        unsubscribeFromTopics()
    }

    private fun unsubscribeFromTopics() {

        getTabLayout().addTab(getTabLayout().newTab().setText("Consent"))
        getTabLayout().addTab(getTabLayout().newTab().setText("Delay"))

        getTabLayout().addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // A cached list is reused only when it holds more than one item; an empty
                        // or single-item list triggers a fresh request.
                        if (getConsentList().size > 1) {
                            getRecyclerView().adapter =
                                NotificationAdapter(this@NotificationCenterActivity, getConsentList())
                        } else loadNotifications("CONSENT_PENDING", true)
                    }
                    1 -> {
                        if (getDelayList().size > 1) {
                            getRecyclerView().adapter =
                                NotificationAdapter(this@NotificationCenterActivity, getDelayList())
                        } else loadNotifications("DELAY_GT_12_HRS", true)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The Consent tab is first and selected on add, so no selection event fires for it; its
        // data is requested directly here.
        loadNotifications("CONSENT_PENDING", true)
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.iv_notification_settings) {
            intent =
                Intent(this@NotificationCenterActivity, NotificationSettingsActivity::class.java)
            startActivity(intent)
        }
    }

    fun loadNotifications(type: String, showLoading: Boolean) {
        apiUtility.getNotifications(
            this,
            showLoading,
            type,
            object : APIUtility.ResponseListener<NotificationResponse> {
                override fun onResult(response: NotificationResponse?) {
                    handleResponse(response)
                }

                private fun handleResponse(response: NotificationResponse?) {
                    // With showLoading false the response is discarded, so the onResume delay
                    // request neither swaps the adapter nor fills the cache.
                    if (showLoading) {
                        getRecyclerView().adapter =
                            NotificationAdapter(
                                this@NotificationCenterActivity,
                                response!!.result
                            )
                        // Any type other than "DELAY_GT_12_HRS" is cached as the consent list.
                        if (type == "DELAY_GT_12_HRS") {
                            setDelayList(response.result)
                        } else {
                            setConsentList(response.result)
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Selecting an already selected tab fires onTabReselected, which does nothing, so
        // returning to this screen shows whatever the adapter already holds.
        getTabLayout().getTabAt(0)!!.select()
        loadNotifications("DELAY_GT_12_HRS", false)

    }
}
