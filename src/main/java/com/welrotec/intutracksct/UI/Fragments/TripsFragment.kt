/*
 * Shows the server's trip list in a RecyclerView, filters it by search text, and lets the user
 * start, end, share, lock or unlock trips. Trips are fetched on start, on swipe refresh, on every
 * hidden-state change and after each successful start, end or lock call, but a response is bound
 * only while resumed is true. Row actions from TripsListAdapter come back through
 * TripActionListener methods. Some run API calls here, and the rest go to the host activity
 * through TripsCallback, which onAttach requires the host to implement. Starting a trip stores its
 * id and starts GPSTracker with "ACTION_GPS", and ending one sends "ACTION_STOP".
 */
package com.welrotec.intutracksct.UI.Fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.Bean.ShareTrip.ShareTripRequest
import com.welrotec.intutracksct.Bean.ShareTrip.ShareTripResponse
import com.welrotec.intutracksct.Bean.Trips.EndTripRequest
import com.welrotec.intutracksct.Bean.Trips.StartTripRequest
import com.welrotec.intutracksct.Bean.Trips.TripsResponse
import com.welrotec.intutracksct.Bean.Trips.TripsResult
import com.welrotec.intutracksct.Location.GPSTracker
import com.welrotec.intutracksct.Location.LocationSettingsChecker
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.TripsListAdapter
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences
import java.util.Locale

/**
 * The fragment is its own text watcher, click listener, refresh listener and adapter action
 * listener, so every callback from its views and rows comes back into this class.
 */
class TripsFragment : Fragment(), TextWatcher, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, TripsListAdapter.TripActionListener {
    lateinit var search: EditText
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: TripsListAdapter
    /**
     * dialog and ad are replaced each time showTripDialog runs; the "No" button dismisses
     * whichever dialog is current.
     */
    lateinit var dialog: AlertDialog
    lateinit var ad: AlertDialog.Builder
    /**
     * Set to this in onCreateView so the anonymous response listener in loadTrips can hand the
     * fragment to each new adapter, since this there means the listener object.
     */
    lateinit var fragment: Fragment
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var addTrip: Button
    /**
     * Assigned in onCreateView; every network call below dereferences it with !!, so none may run
     * before the view is created.
     */
    private var apiClient: APIUtility? = null

    // true only while the fragment is in the foreground; loaded trips are shown only then
    var resumed = false
    /**
     * Set in onAttach by casting the host context, which throws ClassCastException if the host
     * does not implement TripsCallback.
     */
    lateinit var callback: TripsCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val analytics = IntuApplication.getAnalytics()
        // TAG is passed as both the screen name and the screen class.
        analytics!!.setCurrentScreen(activity!!, TAG, TAG)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        apiClient = IntuApplication.getApiClient()
        fragment = this
        val rootView = inflater.inflate(R.layout.fragment_trips, container, false)
        search = rootView.findViewById(R.id.et_search)
        search.addTextChangedListener(this)
        swipeRefreshLayout = rootView.findViewById(R.id.sr_swipe)
        swipeRefreshLayout.setOnRefreshListener(this)
        addTrip = rootView.findViewById(R.id.btn_add)
        addTrip.setOnClickListener(this)
        recyclerView = rootView.findViewById(R.id.trips_recyclerview)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendTitleBroadcast()
        // The add button's visibility is decided once here, so later changes to the user config or
        // the start block show only when the view is recreated.
        updateAddButton()
    }

    override fun onStart() {
        super.onStart()
        // Each return to the started state refetches the list with the loader shown.
        loadTrips(true)
    }

    /**
     * onRefresh passes false for showLoader and every other caller passes true. A new adapter is
     * built for each response, so an earlier search filter is not reapplied until the next
     * keystroke in the search field.
     */
    fun loadTrips(showLoader: Boolean) {
        apiClient!!.getTrips(
            activity!!,
            showLoader,
            object : APIUtility.ResponseListener<TripsResponse> {
                override fun onResult(response: TripsResponse?) {
                    // A response arriving while paused is dropped, leaving the list and the
                    // refresh spinner unchanged until the next load.
                    if (resumed) {
                        swipeRefreshLayout.setRefreshing(false)
                        adapter = TripsListAdapter(activity!!, response!!.result, fragment)
                        recyclerView.setAdapter(adapter)
                    }
                }
            })
    }

    /**
     * toggleTrip, requestConsent, share and toggleLock are handled here. showLocation, edit and
     * extendEway are forwarded to the host as onStartRequested, onEndRequested and onLockToggled
     * respectively.
     */
    override fun toggleTrip(data: TripsResult) {
        showTripDialog(data)
    }

    override fun requestConsent(data: TripsResult) {
        requestConsentStatus(data.device)
    }

    override fun showLocation(data: TripsResult) {
        callback.onStartRequested(data)
    }

    override fun share(data: TripsResult) {
        shareTrip(data)
    }

    override fun edit(data: TripsResult) {
        callback.onEndRequested(data)
    }

    override fun toggleLock(data: TripsResult) {
        sendLockCommand(data)
    }

    override fun extendEway(data: TripsResult) {
        callback.onLockToggled(data)
    }

    /**
     * On success the server message is shown, the GPS service is stopped with "ACTION_STOP", and
     * the list is reloaded so the trip's new state appears.
     */
    fun endTrip(request: EndTripRequest) {
        apiClient!!.endTrip(activity!!, request, object : APIUtility.ResponseListener<BaseResponse> {
            override fun onResult(response: BaseResponse?) {
                AppUtils.showAlertDialog(activity, response!!.message)
                activity!!.startService(Intent(activity, GPSTracker::class.java).setAction("ACTION_STOP"))
                loadTrips(true)
            }
        })
    }

    fun startTrip(request: StartTripRequest) {
        apiClient!!.startTrip(
            activity!!,
            request,
            object : APIUtility.ResponseListener<BaseResponse> {
                override fun onResult(response: BaseResponse?) {
                    AppUtils.showAlertDialog(activity, response!!.message)
                    // The GPS service starts only once the settings check reports ready, while the
                    // list reload below runs right away without waiting for it.
                    LocationSettingsChecker(activity!!).checkSettings(object : LocationSettingsChecker.SettingsCallback {
                        override fun onSettingsReady() {
                            activity!!.startService(Intent(activity, GPSTracker::class.java).setAction("ACTION_GPS"))
                        }
                    })
                    loadTrips(true)
                }
            })
    }

    private fun sendLockCommand(data: TripsResult) {
        // The comparison is exact and case-sensitive: "LOCKED" sends "UNLOCK", and any other
        // state, such as "UNLOCKED" or "locked", sends "LOCK".
        val command: String =
            if (data.lastPing.lock_state.equals("LOCKED")) "UNLOCK" else "LOCK"
        apiClient!!.toggleLock(
            activity!!,
            data.device_id,
            command,
            object : APIUtility.ResponseListener<BaseResponse> {
                override fun onResult(response: BaseResponse?) {
                    AppUtils.showAlertDialog(activity!!, response!!.message)
                    loadTrips(true)
                }
            })
    }

    /**
     * A submitted trip that is not running gets a start prompt, and a running trip gets an end
     * prompt. A trip in any other state gets a dialog with no message, where "Yes" does nothing.
     */
    private fun showTripDialog(data: TripsResult) {
        ad = AlertDialog.Builder(activity!!)
        ad.setTitle(getString(R.string.app_name))
        if (data.isSubmit() && !data.isRunning()) {
            ad.setMessage("Do you want to start Trip?")
        } else if (data.isRunning() && data.isRunning()) {
            ad.setMessage("Do you want to end Trip?")
        }
        ad.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                if (data.isSubmit() && !data.isRunning()) {
                    val request = StartTripRequest(data._id)
                    // The trip id is stored under "TRIP_ID" before the start request is sent.
                    Preferences.save(activity, "TRIP_ID", data._id)
                    startTrip(request)
                } else if (data.isRunning() && data.isRunning()) {
                    endTrip(EndTripRequest(data._id))
                }
            }
        })
        ad.setNegativeButton("No", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                dialog.dismiss()
            }
        })
        dialog = ad.create()
        // Not cancelable, so back presses and outside taps leave it open and only "Yes" or "No"
        // close it.
        dialog.setCancelable(false)
        if (!dialog.isShowing()) {
            dialog.show()
        }
    }

    /**
     * The trip's device value is sent as the number, and only the server's message is shown, not
     * the consent list itself.
     */
    private fun requestConsentStatus(number: String) {
        val request = ConsentStatusRequest(number, false)
        apiClient!!.getConsentStatus(
            activity!!,
            true,
            request,
            object : APIUtility.ResponseListener<ConsentListResponse> {
                override fun onResult(response: ConsentListResponse?) {
                    AppUtils.showAlertDialog(activity, response!!.message)
                }
            })
    }

    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // The search text is passed to the current adapter's filter on every keystroke; before
        // the first trips arrive there is no adapter and nothing to filter.
        if (::adapter.isInitialized) adapter.getFilter().filter(charSequence)
    }

    override fun afterTextChanged(editable: Editable) {}
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement TripsCallback, because this cast is the only place the
        // callback is set.
        callback = context as TripsCallback
    }

    private fun sendTitleBroadcast() {
        // LocalBroadcastManager delivers this only inside the app process, to receivers registered
        // for "title_broadcast".
        val broadcastIntent = Intent("title_broadcast")
        broadcastIntent.putExtra("title", "Trips")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(broadcastIntent)
    }

    private fun shareTrip(data: TripsResult) {
        apiClient!!.shareTrip(
            activity!!,
            ShareTripRequest(data._id),
            object : APIUtility.ResponseListener<ShareTripResponse> {
                override fun onResult(response: ShareTripResponse?) {
                    // Operator, vehicle and status are uppercased with the device's default
                    // locale. The link comes from the first result entry, so an empty result list
                    // throws IndexOutOfBoundsException.
                    val link =
                        ("Click the following link to view tracking status.\n" + "Phone : " + data.device + "\n" + "Operator : " + data.operator.uppercase(Locale.getDefault()) + "\n" + "Vehicle : " + data.vehicle.uppercase(Locale.getDefault()) + "\n" + "Status : " + data.status.uppercase(Locale.getDefault()) + "\n\n\n" + "Link : " + response!!.result[0].link)
                    val shareIntent = Intent()
                    shareIntent.setAction(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, link)
                    shareIntent.setType("text/plain")
                    // A null title gives the system chooser its default heading.
                    val intent = Intent.createChooser(shareIntent, null)
                    startActivity(intent)
                }
            })
    }

    /**
     * The host activity implements this to receive actions this fragment does not handle itself,
     * including the add button press.
     */
    interface TripsCallback {
        fun onStartRequested(data: TripsResult?)
        fun onEndRequested(data: TripsResult?)
        fun onLockToggled(data: TripsResult?)
        fun onAddRequested()
    }

    override fun onClick(view: View) {
        // Only the add button is registered with this listener; any other id falls through to the
        // empty branch.
        when (view.getId()) {
            R.id.btn_add -> {
                val analytics = IntuApplication.getAnalytics()
                analytics!!.logEvent("trip_add", null)
                callback.onAddRequested()
            }

            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Opens the window in which loadTrips binds responses to the list.
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        // From here until the next onResume, loaded trips are discarded.
        resumed = false
    }

    private fun updateAddButton() {
        val user = Preferences.loadUser(activity)
        // The button shows only when the stored user's config enables the start form and the
        // app-wide start block is off. A missing stored user throws NullPointerException here.
        if (user!!.config.isTrip_start_form() && !AppSingleton.getInstance().isStartBlocked()) {
            addTrip.setVisibility(View.VISIBLE)
        } else {
            addTrip.setVisibility(View.GONE)
        }
    }

    override fun onRefresh() {
        // No loader is requested here, so the swipe spinner alone shows progress until a bound
        // response clears it.
        loadTrips(false)
    }

    /**
     * The list reloads on both hide and show. Hiding does not pause the fragment, so a response
     * arriving while hidden is still bound.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadTrips(true)
    }

    companion object {
        /**
         * Used as the analytics screen name in onCreate.
         */
        private var TAG: String = "TripsFragment"
    }
}
