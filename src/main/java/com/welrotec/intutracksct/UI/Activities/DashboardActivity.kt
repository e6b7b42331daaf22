package com.welrotec.intutracksct.UI.Activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotec.intutracksct.Bean.Login.Navigation
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.Fragments.ConsentFragment
import com.welrotec.intutracksct.UI.adapters.NavAdapter
import com.welrotec.intutracksct.prefs.Preferences

/**
 * The signed-in user's home: a header whose title the sections set through "title_broadcast", the
 * navigation list in a drawer, and the frame the sections are shown in.
 */
class DashboardActivity : BaseActivity(), NavAdapter.NavSelectionCallback {
    private lateinit var drawer: DrawerLayout
    private lateinit var title: TextView

    private val titleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            title.text = intent.getStringExtra("title")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        drawer = findViewById(R.id.drawer_layout)
        title = findViewById(R.id.tv_header_title)
        LocalBroadcastManager.getInstance(this).registerReceiver(titleReceiver, IntentFilter("title_broadcast"))
        subscribeToTopics()

        findViewById<View>(R.id.iv_navigation).setOnClickListener { drawer.openDrawer(GravityCompat.START) }
        findViewById<View>(R.id.iv_notification).visibility =
            if (Preferences.loadUser(this).config.isNotification_icon_visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_notification).setOnClickListener {
            startActivity(Intent(this, NotificationCenterActivity::class.java))
        }
        findViewById<View>(R.id.fab_logout).setOnClickListener { logout() }
        val navList = findViewById<RecyclerView>(R.id.rv_nav)
        navList.layoutManager = LinearLayoutManager(this)
        val adapter = NavAdapter(this)
        navList.adapter = adapter
        if (savedInstanceState == null && adapter.navigations.isNotEmpty()) onNavigationSelected(adapter.navigations[0])
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(titleReceiver)
        super.onDestroy()
    }

    override fun onNavigationSelected(navigation: Navigation) {
        drawer.closeDrawer(GravityCompat.START)
        title.text = navigation.text
        when (navigation.key) {
            "consent" -> showSection(ConsentFragment())
        }
    }

    /** Shows a section in place of the current one. */
    private fun showSection(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, fragment).commit()
    }

    /** Opens a screen over the current section; back pops it. */
    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, fragment).addToBackStack(null).commit()
    }
}
