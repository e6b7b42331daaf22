/*
 * Hosts the signed-in user's sections in one frame and switches between them from a navigation
 * drawer. NavAdapter reports a tapped entry to onNavigationSelected, which maps the entry's key to
 * a fragment, or for unknown keys to a configured web page. The trips list, the e-POD list and the
 * e-POD form call back through their listener interfaces to open detail screens over the section.
 * Sections replace each other without a back-stack entry, while screens opened from them are
 * stacked, so back returns to the section. The header title is set on navigation and set again
 * whenever a section sends "title_broadcast".
 */
package com.welrotec.intutracksct.UI.Activities

import android.app.Activity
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
import com.welrotec.intutracksct.Bean.Epod.EpodListResult
import com.welrotec.intutracksct.Bean.Filters.FiltersResponse
import com.welrotec.intutracksct.Bean.Login.Navigation
import com.welrotec.intutracksct.Bean.Trips.TripsResult
import com.welrotec.intutracksct.Location.GPSTracker
import com.welrotec.intutracksct.Location.LocationSettingsChecker
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.UI.Fragments.ConsentFragment
import com.welrotec.intutracksct.UI.Fragments.EpodDetailsFragment
import com.welrotec.intutracksct.UI.Fragments.EpodFragment
import com.welrotec.intutracksct.UI.Fragments.EpodListFragment
import com.welrotec.intutracksct.UI.Fragments.EwayExtendFragment
import com.welrotec.intutracksct.UI.Fragments.LocationFragment
import com.welrotec.intutracksct.UI.Fragments.MessagesFragment
import com.welrotec.intutracksct.UI.Fragments.SupportFragment
import com.welrotec.intutracksct.UI.Fragments.TimelineFragment
import com.welrotec.intutracksct.UI.Fragments.TripsFragment
import com.welrotec.intutracksct.UI.Fragments.UnlockFragment
import com.welrotec.intutracksct.UI.Fragments.WebFragment
import com.welrotec.intutracksct.UI.Fragments.DynamicUrlFragment
import com.welrotec.intutracksct.UI.Fragments.WebTripFragment
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.Fragments.HistoryFragment
import com.welrotec.intutracksct.UI.Fragments.HomeFragment
import com.welrotec.intutracksct.UI.Fragments.ReportsFragment
import com.welrotec.intutracksct.UI.adapters.NavAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences

/**
 * The signed-in user's home: a header whose title the sections set through "title_broadcast", the
 * navigation list in a drawer, and the frame the sections are shown in.
 */
class DashboardActivity : BaseActivity(), NavAdapter.NavSelectionCallback, TripsFragment.TripsCallback,
    EpodListFragment.EpodListListener, EpodFragment.EpodCallback {
    private lateinit var drawer: DrawerLayout
    private lateinit var title: TextView

    /**
     * Replaces the header text with the "title" extra of each title_broadcast. It is registered in
     * onCreate after title is bound and unregistered in onDestroy, so it does not run before the
     * view exists.
     */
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
        // The bell is shown only when the stored user's config enables it. Otherwise it is GONE,
        // so its click listener cannot be reached.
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
        // Opens the first navigation entry only on a fresh start. After recreation the fragment
        // manager restores the section that was showing, and replacing it here would throw that
        // state away. With an empty list the frame stays blank.
        if (savedInstanceState == null && adapter.navigations.isNotEmpty()) onNavigationSelected(adapter.navigations[0])
    }

    /** Location turned on from the settings dialog that the trips list asked for starts tracking. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LocationSettingsChecker.REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK)
            startService(Intent(this, GPSTracker::class.java).setAction("ACTION_GPS"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(titleReceiver)
        super.onDestroy()
    }

    override fun onNavigationSelected(navigation: Navigation) {
        // Closes the drawer and sets the title before the switch. So an entry whose key matches no
        // case and no web page still changes the title, yet leaves the previous section in the
        // frame.
        drawer.closeDrawer(GravityCompat.START)
        title.text = navigation.text
        when (navigation.key) {
            "trips" -> showSection(TripsFragment())
            "timeline" -> showSection(TimelineFragment())
            "messages" -> showSection(MessagesFragment())
            "unlock" -> showSection(UnlockFragment())
            "consent" -> showSection(ConsentFragment())
            "support" -> showSection(SupportFragment())
            "epod" -> showSection(EpodListFragment())
            "history" -> {
                // The section is shown before the request is made. When the filters arrive they
                // are stored in AppSingleton, where HomeFragment and FilterActivity read them. A
                // FILTERS broadcast then carries true only if the list is non-empty.
                showSection(HistoryFragment())
                // The user's filters; history shows its filter icon once they are known.
                apiUtility.getFilters(this, object : APIUtility.ResponseListener<FiltersResponse> {
                    override fun onResult(result: FiltersResponse?) {
                        AppSingleton.getInstance().filters = result!!.result
                        LocalBroadcastManager.getInstance(this@DashboardActivity)
                            .sendBroadcast(Intent("FILTERS").putExtra("FILTERS", result.result.isNotEmpty()))
                    }
                })
            }
            "home" -> showSection(HomeFragment())
            "reports" -> showSection(ReportsFragment())
            else -> showWebPage(navigation)
        }
    }

    /** A section with no screen of its own is the user's web page (dynamic url) of that name. */
    private fun showWebPage(navigation: Navigation) {
        // Matches the navigation key against the names of the user's dynamic URLs, ignoring case,
        // so key "tracking" finds a page named "Tracking". The first match wins; with no match
        // nothing is shown.
        val page = Preferences.loadUser(this).config.dynamic_urls.firstOrNull { it.name.equals(navigation.key, true) } ?: return
        showSection(DynamicUrlFragment().withArgs("url" to page.url, "name" to navigation.text))
    }

    override fun onStartRequested(data: TripsResult?) {
        // Passes the trip's last ping city and its id as string arguments. The location screen is
        // stacked, so back returns to the trips list.
        open(LocationFragment().withArgs("last_location" to data!!.lastPing.city, "id" to data._id))
    }

    override fun onEndRequested(data: TripsResult?) {
        open(WebTripFragment().withArgs("tripid" to data!!._id))
    }

    override fun onLockToggled(data: TripsResult?) {
        open(EwayExtendFragment().withArgs("tripid" to data!!._id))
    }

    override fun onAddRequested() {
        open(WebFragment())
    }

    /**
     * Replaces the fragment's arguments with a new Bundle that holds each pair as a string, a null
     * value included. It returns the same fragment, so the result can go straight into open or
     * showSection.
     */
    private fun Fragment.withArgs(vararg args: Pair<String, String?>): Fragment {
        arguments = Bundle().apply { for ((key, value) in args) putString(key, value) }
        return this
    }

    /** Submit on the e-POD list: 1 opens the full form, 2 (already delivered) only the photo tab. */
    override fun onTabChanged(position: Int) {
        val fragment = EpodFragment()
        fragment.arguments = Bundle().apply { putInt("epod", position) }
        open(fragment)
    }

    override fun onEpodSelected(data: EpodListResult) {
        val fragment = EpodDetailsFragment()
        // The whole list row is serialized under "epod", the key EpodDetailsFragment reads it back
        // from, so EpodListResult has to stay Serializable.
        fragment.arguments = Bundle().apply { putSerializable("epod", data) }
        open(fragment)
    }

    override fun onEpodSubmitted() {
        // Pops the top back-stack entry, leaving the form that open() stacked and returning to
        // whatever it replaced.
        supportFragmentManager.popBackStack()
    }

    /** Shows a section in place of the current one. */
    private fun showSection(fragment: Fragment) {
        // Adds no back-stack entry, so back from a section does not return to the previous
        // section.
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, fragment).commit()
    }

    /** Opens a screen over the current section; back pops it. */
    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.mainFrame, fragment).addToBackStack(null).commit()
    }
}
