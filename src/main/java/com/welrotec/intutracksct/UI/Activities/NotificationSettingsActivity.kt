/*
 * Lets the user turn each notification setting fetched from the server on or off, plus an All
 * switch that sets every item at once. loadSettings fills the adapter and settingsList from one
 * response. The All switch writes into settingsList and hands it back to the adapter, while the
 * adapter reports through onAllEnabledChanged so the switch mirrors the items. Leaving the screen
 * goes through a Yes/No dialog; Yes sends the adapter's current list to the server and closes the
 * screen once the request answers. A row also opens the system notification settings for this app.
 */
package com.welrotec.intutracksct.UI.Activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResponse
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResult
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.NotificationSettingsAdapter
import com.welrotec.intutracksct.UI.adapters.NotificationSettingsAdapter.NotificationSettingsAdapterCallback

class NotificationSettingsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, NotificationSettingsAdapterCallback {
    lateinit var recyclerView: RecyclerView
    lateinit var allSwitch: Switch
    var settingsList = ArrayList<NotificationSettingsResult>()
    lateinit var adBuilder: AlertDialog.Builder
    lateinit var saveChangesDialog: AlertDialog
    lateinit var settingsLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        initViews()
        loadSettings()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.rv_notification_settings)
        recyclerView.layoutManager = LinearLayoutManager(this)
        allSwitch = findViewById(R.id.all_switch)
        // This listener also fires when the code sets isChecked itself; onCheckedChanged filters
        // those calls out.
        allSwitch.setOnCheckedChangeListener(this)


        settingsLayout = findViewById(R.id.ll_settings)
        settingsLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Opens the system notification page for this package as a new task.
                    val intent: Intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    startActivity(intent)
                } catch (e: Exception) {
                    settingsLayout.visibility = View.GONE
                }
            }
        })

    }

    private fun loadSettings() {
        apiUtility.getNotificationSettings(
            this,
            object : APIUtility.ResponseListener<NotificationSettingsResponse> {
                override fun onResult(response: NotificationSettingsResponse?) {
                    handleResponse(response)
                }

                private fun handleResponse(response: NotificationSettingsResponse?) {
                    val settingsAdapter: NotificationSettingsAdapter = NotificationSettingsAdapter(
                        this@NotificationSettingsActivity,
                        response!!.result
                    )
                    recyclerView.adapter = settingsAdapter
                    // settingsList now refers to the same response.result list object that was
                    // passed to the adapter.
                    settingsList = response.result
                }
            })
    }

    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // Only a touch by the user counts. Without this check, setting allSwitch from
        // onAllEnabledChanged would loop back and force every item to the switch's value.
        if (!compoundButton.isPressed) return
        // Sets every item to the switch's new value, e.g. turning All off sets each item's value
        // to false.
        for (i in 0 until settingsList.size) {
            settingsList[i].setValue(isChecked)
        }
        // The adapter is set only once settings have loaded; toggling before then changes nothing.
        val settingsAdapter: NotificationSettingsAdapter? =
            recyclerView.adapter as NotificationSettingsAdapter?
        settingsAdapter?.setNotifications(settingsList)
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly. A new builder and dialog
        // are made on each press.
        adBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        adBuilder.setTitle(getString(R.string.app_name))
        adBuilder.setMessage("Save Changes?")
        adBuilder.create()
        adBuilder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                val settingsAdapter: NotificationSettingsAdapter? =
                    recyclerView.adapter as NotificationSettingsAdapter?
                // Before the settings have loaded there is nothing to save, so the screen just closes.
                if (settingsAdapter == null) finish() else saveSettings(settingsAdapter.getNotificationList())
            }
        })
        adBuilder.setNegativeButton("No", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                finish()
            }
        })
        saveChangesDialog = adBuilder.create()
        // Back and taps outside cannot dismiss the dialog, so the user must choose Yes or No.
        saveChangesDialog.setCancelable(false)
        if (!saveChangesDialog.isShowing) {
            saveChangesDialog.show()
        }
    }

    fun saveSettings(request: ArrayList<NotificationSettingsResult>) {
        apiUtility.sendNotificationSettings(
            this,
            request,
            object : APIUtility.ResponseListener<Any?> {
                override fun onResult(response: Any?) {
                    // The screen closes only when this callback runs; the response value itself is
                    // ignored.
                    finish()
                }
            })
    }

    override fun onAllEnabledChanged(isEnabled: Boolean) {
        // Because this change is made by code, isPressed is false and onCheckedChanged returns
        // without rewriting the items.
        allSwitch.isChecked = isEnabled
    }
}
