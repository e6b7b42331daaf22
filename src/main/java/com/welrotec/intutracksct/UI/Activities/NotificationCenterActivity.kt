/*
 * Shows server notifications in two tabs, Consent and Delay, in one list whose adapter is swapped
 * on each tab change. Each tab fetches its items through apiUtility with a type key. The response
 * handler shows the items and keeps them in consentList or delayList, so a later tab switch can
 * reuse them without another request. A settings icon opens NotificationSettingsActivity.
 * initViews must run before setupTabs, because the tab listener and the first load use the lists
 * and RecyclerView it creates.
 */
package com.welrotec.intutracksct.UI.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welrotec.intutracksct.Bean.Notification.DataPayload
import com.welrotec.intutracksct.Bean.Notification.NotificationResponse
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.NotificationAdapter

class NotificationCenterActivity : BaseActivity(), View.OnClickListener {
    lateinit var tabLayout: TabLayout
    lateinit var settingsIcon: ImageView
    lateinit var recyclerView: RecyclerView
    /**
     * Cache of the last Consent response; it is replaced by the fetched list object rather than
     * filled in place.
     */
    lateinit var consentList: ArrayList<DataPayload>
    lateinit var delayList: ArrayList<DataPayload>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_center)
        initViews()
    }

    private fun initViews() {
        tabLayout = findViewById(R.id.tabs)
        settingsIcon = findViewById(R.id.iv_notification_settings)
        settingsIcon.setOnClickListener(this)
        // Setup RV
        recyclerView = findViewById(R.id.rv_notifications)
        recyclerView.layoutManager = LinearLayoutManager(this)
        consentList = ArrayList()
        delayList = ArrayList()
        setupTabs()
    }

    private fun setupTabs() {

        tabLayout.addTab(tabLayout.newTab().setText("Consent"))
        tabLayout.addTab(tabLayout.newTab().setText("Delay"))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // A cached list is reused only when it holds more than one item. With 0 or
                        // 1 items, for example a single pending consent, the tab fetches again
                        // with loading shown.
                        if (consentList.size > 1) {
                            recyclerView.adapter =
                                NotificationAdapter(this@NotificationCenterActivity, consentList)
                        } else loadNotifications("CONSENT_PENDING", true)
                    }
                    1 -> {
                        if (delayList.size > 1) {
                            recyclerView.adapter =
                                NotificationAdapter(this@NotificationCenterActivity, delayList)
                        } else loadNotifications("DELAY_GT_12_HRS", true)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The first added tab is already selected before the listener exists, so no onTabSelected
        // call fires for it; this call loads that tab directly.
        loadNotifications("CONSENT_PENDING", true)
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.iv_notification_settings) {
            // Assigns to the activity's own intent property, so getIntent() afterwards returns
            // this settings Intent.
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
                    // Only a load with showLoading true changes the list or the caches; with
                    // false, as from onResume, the response is received and nothing is done with
                    // it.
                    if (showLoading) {
                        // A null response throws a NullPointerException at response!! here.
                        recyclerView.adapter =
                            NotificationAdapter(
                                this@NotificationCenterActivity,
                                response!!.result
                            )
                        // Any type other than the Delay key is stored as the Consent cache.
                        if (type == "DELAY_GT_12_HRS") {
                            delayList = response.result
                        } else {
                            consentList = response.result
                        }
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // If tab 0 is already selected, TabLayout reports a reselection, which onTabReselected
        // ignores, so no reload happens from this line.
        tabLayout.getTabAt(0)!!.select()
        loadNotifications("DELAY_GT_12_HRS", false)

    }
}
