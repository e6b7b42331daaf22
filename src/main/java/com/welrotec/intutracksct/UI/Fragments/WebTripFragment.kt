/*
 * Shows a trip update web page in a WebView, built from the TRIP_UPDATE base URL in the stored
 * user's dynamic urls, the "tripid" argument and the stored auth token. onCreate copies the
 * activity configuration before any view exists. onCreateView binds the views and calls loadUrl,
 * which installs the WebView client, starts the load and then writes the copied configuration
 * back. The progress bar follows page start and finish events, and navigating to a URL that
 * contains the app's package name pops the back stack.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.welrotec.intutracksct.prefs.Preferences
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils

class WebTripFragment: Fragment() {
    private var active: Boolean = true
    lateinit var oldConfig:Configuration
    /**
     * The copy constructor makes the snapshot independent, so later changes to the activity
     * configuration do not alter it.
     */
    private fun copyActivityConfiguration(): Configuration {
        return Configuration(activity!!.resources.configuration);
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken in onCreate, before onCreateView inflates the WebView.
        oldConfig = copyActivityConfiguration()
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_web, container, false)
        webView = view.findViewById(R.id.webview)
        progressBar = view.findViewById(R.id.progress_bar)
        // With base "B", trip id "42" and token "T", the loaded URL is "B/42/T". The fragment must
        // have arguments, or the !! throws.
        loadUrl(getTripUpdateUrl() + "/" + arguments!!.getString("tripid") + "/" + Preferences.getString(
            activity,
            "AUTH_TOKEN"
        )
        )
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        active = true
    }
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadUrl(url: String) {
        val webSettings = webView.settings
        // The page needs JavaScript and DOM storage, so both are switched on before the first
        // load.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // the last path segment is the auth token and stays out of the log
        AppUtils.logDebug(TAG,url.substringBeforeLast("/"))
        webView.webViewClient = object: WebViewClient() {
            // Returning true keeps every navigation inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // a link back into the app closes this screen
                if(url!!.contains("com.welrotec.intutracksct")){
                    activity?.supportFragmentManager?.popBackStack()
                }
                // The URL is still loaded here even after the back stack has been popped.
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(
                view: WebView,
                url: String
            ) {
                progressBar.visibility = View.GONE

            }

            override fun onLoadResource(view: WebView, url: String) {
            }
        }
        webView.loadUrl(url)
        // Writes back the configuration copied in onCreate, undoing any change made to the
        // activity's resources while the WebView was set up.
        restoreConfiguration(oldConfig)
    }
    companion object {
        private val TAG = "EditTripFragment"
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onDetach() {
        super.onDetach()
        active = false
    }

    /**
     * A null configuration leaves the resources unchanged.
     */
    private fun restoreConfiguration(oldConfig: Configuration?) = oldConfig?.let {
        activity!!.resources.updateConfiguration(oldConfig, null)
    }

    // base url of the trip update page, taken from the user's dynamic urls
    private fun getTripUpdateUrl(): String {
        val list = Preferences.loadUser(activity!!).config!!.dynamic_urls
        for (i in 0 until list.size) {
            // Names match ignoring case, and the first match wins; with no match the base is an
            // empty string.
            if (list[i].name.equals("TRIP_UPDATE", true)) {
                return list[i].url
            }
        }
        return ""
    }
}
