/*
 * Shows a consent list fetched from the API in a RecyclerView, filters it by search text, and
 * submits a consent-status request for an entered mobile number. The list loads once after the
 * view is created with a progress dialog, and again without one on swipe refresh. Every load or
 * submission response replaces the adapter with a new ConsentAdapter built from the response
 * results, and searching filters whichever adapter is current. Submission validates the number
 * first; when the stored user's config asks for location on consent, it waits for one GPS or
 * network fix and sends latitude and longitude with the request.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.UI.adapters.ConsentAdapter
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

/**
 * One instance serves as the search box's text watcher, the submit button's click listener and the
 * pull-to-refresh listener.
 */
class ConsentFragment : Fragment(), TextWatcher, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    lateinit var recyclerView: RecyclerView
    lateinit var submitButton: Button
    lateinit var phoneEditText: EditText
    lateinit var searchEditText: EditText
    lateinit var apiUtility: APIUtility
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Stays null until the first response arrives, so onTextChanged skips filtering while it is
     * null, and text typed before the list loads is not applied to it.
     */
    var adapter: ConsentAdapter? = null
    // The pending single fix and its dialog, released if the view goes before the fix comes.
    private var locationListener: LocationListener? = null
    private var locationDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        // Screen tracking runs only while attached, with the companion's screenName passed as both
        // the screen name and the class override.
        if (activity != null) {
            //Firebase
            IntuApplication.getAnalytics()!!.setCurrentScreen(activity, screenName, screenName)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The client is fetched here, so loadConsents and requestConsentStatus work only after
        // onCreateView has run.
        apiUtility = IntuApplication.getApiClient()!!
        val view = inflater.inflate(R.layout.fragment_consent, container, false)
        recyclerView = view.findViewById(R.id.consent_recyclerview)
        phoneEditText = view.findViewById(R.id.et_phone)
        searchEditText = view.findViewById(R.id.et_search)
        searchEditText.addTextChangedListener(this)

        submitButton = view.findViewById(R.id.btn_submit)
        submitButton.setOnClickListener(this)

        swipeRefreshLayout = view.findViewById(R.id.sr_swipe)
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendTitleBroadcast()
        // The first load shows the progress dialog; onRefresh passes false because the swipe
        // spinner already shows activity.
        loadConsents(true)
    }

    private fun loadConsents(showProgressDialog: Boolean) {
        apiUtility.getConsentList(activity!!, showProgressDialog, object : APIUtility.ResponseListener<Any?> {
            override fun onResult(result: Any?) {
                val response: ConsentListResponse? = result as ConsentListResponse?
                handleConsents(response)
            }

            private fun handleConsents(response: ConsentListResponse?) {
                // Clears the swipe spinner for both the initial load and refreshes.
                swipeRefreshLayout.isRefreshing = false
                // A fresh adapter is built for each response, so a filter applied earlier is
                // dropped until the search text changes again.
                adapter = ConsentAdapter(activity!!, response!!.getResults())
                recyclerView.adapter = adapter
            }
        })
    }

    override fun onRefresh() {
        loadConsents(false)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_submit) {
            IntuApplication.getAnalytics()!!.logEvent("consent_submit", null)
            submitConsent()
        }
    }

    private fun submitConsent() {
        // Clears any previous error, so only a current validation failure is shown.
        phoneEditText.setError(null)
        var cancel = false
        var focusView: View? = null
        if (!AppUtils.isValidMobileNumber(phoneEditText.text.toString())) {
            phoneEditText.setError("Enter a Mobile Number")
            focusView = phoneEditText
            cancel = true
        }
        if (cancel) {
            focusView!!.requestFocus()
        } else {
            val user = Preferences.loadUser(activity)
            val config = user!!.config
            // The flag in the saved user's config decides the path: true waits for a location fix,
            // false sends the request at once with no geolocation.
            if (config!!.isLocation_on_consent) {
                requestLocation()
            } else {
                requestConsentStatus(phoneEditText.text.toString(), null)
            }
        }
    }

    /**
     * Called directly with null, or from a location callback with a two-element list holding
     * latitude then longitude.
     */
    fun requestConsentStatus(phone: String, geoLocation: ArrayList<Double>?) {
        val request = ConsentStatusRequest(phone, true, geoLocation)
        apiUtility.getConsentStatus(activity!!, true, request, object : APIUtility.ResponseListener<Any?> {
            override fun onResult(result: Any?) {
                val response = result as ConsentListResponse?
                handleConsentStatus(response)
            }

            private fun handleConsentStatus(response: ConsentListResponse?) {
                swipeRefreshLayout.isRefreshing = false
                adapter = ConsentAdapter(activity!!, response!!.getResults())
                recyclerView.adapter = adapter
                // Empties the number field once the response is shown; the cast picks the
                // CharSequence overload of setText, which a bare null would leave ambiguous.
                phoneEditText.setText(null as String?)
            }
        })
    }

    private fun sendTitleBroadcast() {
        // Sends the title "CONSENT" under the "title_broadcast" action through the in-process
        // LocalBroadcastManager.
        val intent = Intent("title_broadcast")
        intent.putExtra("title", "CONSENT")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (adapter != null) {
            // Each edit filters with the whole current text, not just the changed range.
            adapter!!.getFilter().filter(s)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable) {}

    /**
     * Asks for a single location fix, using GPS when it is present and enabled and the network
     * provider otherwise, then submits the phone number with that fix.
     */
    private fun requestLocation() {
        val locationManager: LocationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val progressDialog = ProgressDialog(activity)
        locationDialog = progressDialog
        progressDialog.setCancelable(false)
        // Both provider states are read before the permission check, so the alert below can fire
        // only once permission is granted.
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkGpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            // With both providers off, an alert is shown and nothing is requested; the dialog
            // created above is never shown.
            if (!gpsEnabled && !networkGpsEnabled) {
                AppUtils.showAlertDialog(activity!!, "Please enable GPS and try again")
                return
            }
            progressDialog.setMessage("Fetching Location")
            progressDialog.show()
            // GPS is preferred: with GPS and network both enabled, only the GPS request is made.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && gpsEnabled) {
                // The listener is kept in locationListener so onDestroyView can cancel it; the
                // null Looper delivers the callback on the calling thread's looper.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // The dialog cannot be cancelled, so it stays open until a location
                        // arrives or the view is destroyed; no timeout or error path dismisses it.
                        progressDialog.dismiss()
                        val currentLocationList = ArrayList<Double>()
                        currentLocationList.add(location.latitude)
                        currentLocationList.add(location.longitude)
                        // The phone text is read when the fix arrives, so edits made while waiting
                        // change the number that is sent.
                        requestConsentStatus(phoneEditText.text.toString(), currentLocationList)
                    }

                    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                    }

                    override fun onProviderEnabled(provider: String) {

                    }

                    override fun onProviderDisabled(provider: String) {

                    }
                }.also { locationListener = it }, null)
            } else if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && networkGpsEnabled) {
                progressDialog.setMessage("Fetching Location")
                progressDialog.show()
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        progressDialog.dismiss()
                        val currentLocationList = ArrayList<Double>()
                        currentLocationList.add(location.latitude)
                        currentLocationList.add(location.longitude)
                        requestConsentStatus(phoneEditText.text.toString(), currentLocationList)
                    }

                    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

                    }

                    override fun onProviderEnabled(provider: String) {

                    }

                    override fun onProviderDisabled(provider: String) {

                    }
                }.also { locationListener = it }, null)
            }
        } else {
            // Without fine-location permission, only a toast is shown, and no permission request
            // is made here.
            Toast.makeText(activity!!, "Please enable location Permissions", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        // Cancels a pending single update so it cannot call requestConsentStatus after the views
        // are gone; the activity is still attached at this point.
        locationListener?.let { (requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(it) }
        // Dismisses the fetching dialog so it does not outlive the view.
        locationDialog?.dismiss()
        super.onDestroyView()
    }

    companion object {
        private val screenName = "ConsentFragment"
    }
}
