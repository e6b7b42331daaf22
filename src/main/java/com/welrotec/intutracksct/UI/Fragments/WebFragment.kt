/*
 * Shows a web page for creating a trip inside a WebView. When the view is created, it finds the
 * TRIP_CREATE address in the stored user's config, adds the stored auth token as the last path
 * segment, and loads it with JavaScript and DOM storage on. A WebViewClient keeps every link
 * inside this WebView and shows the progress bar while each page loads. It also pops the back
 * stack when a URL contains the package name. The resource configuration copied in onCreate is
 * applied again once loading starts, so onCreate must run before onCreateView.
 */
package com.welrotec.intutracksct.UI.Fragments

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

import com.welrotec.intutracksct.Bean.Login.Config
import com.welrotec.intutracksct.Bean.Login.Dynamic_urls
import com.welrotec.intutracksct.Bean.Login.User
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

class WebFragment : Fragment() {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    /**
     * Set in onCreate and read by loadUrl; reading it before onCreate runs throws because it is
     * lateinit.
     */
    lateinit var oldConfig: Configuration
    private var isResumed: Boolean = true
    private var cache: HashMap<Any, Any>? = null

    companion object {
        private var TAG: String = "AddTripFragment"
    }

    /**
     * The copy constructor takes a snapshot, so later changes to the live configuration do not
     * change it.
     */
    private fun copyConfiguration(): Configuration {
        val configuration = activity!!.resources.configuration
        return Configuration(configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oldConfig = copyConfiguration()
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_web, container, false)

        webView = view.findViewById(R.id.webview)

        progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        // With base address B and token T the URL is B/T; if no TRIP_CREATE entry exists, the URL
        // is just "/" followed by the token.
        loadUrl(getTripCreateUrl() + "/" + Preferences.get(activity, "AUTH_TOKEN"))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isResumed = true
    }

    private fun loadUrl(mUrl: String) {
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.domStorageEnabled = true
        // The last path segment is the auth token, so it is left out of the log
        AppUtils.logDebug(TAG, mUrl.substringBeforeLast("/"))

        webView!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The back stack is popped, but the URL is still loaded below.
                if (url.contains("com.welrotec.intutracksct")) {
                    activity?.getSupportFragmentManager()?.popBackStack();
                }
                view.loadUrl(url)
                // Returning true after calling view.loadUrl keeps navigation in this WebView
                // instead of passing the URL to another app.
                return true
            }

            override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
                super.onPageStarted(view, url, bitmap)
                progressBar.setVisibility(View.VISIBLE)
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.setVisibility(View.GONE)
            }

            override fun onLoadResource(view: WebView, url: String) {
            }
        }

        webView!!.loadUrl(mUrl)
        // Applies the configuration captured in onCreate again, after the WebView is set up and
        // its load has started.
        applyConfiguration(oldConfig)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onDetach() {
        super.onDetach()
        isResumed = false
    }

    private fun applyConfiguration(config: Configuration?) {
        if (config != null) {
            activity!!.getResources().updateConfiguration(config, null)
        }
    }

    /**
     * Checks entries in list order and returns the URL of the first one named exactly TRIP_CREATE,
     * or an empty string if none match.
     */
    private fun getTripCreateUrl(): String {
        val user: User = Preferences.loadUser(activity!!)
        val config: Config = user.getConfig()
        val list: ArrayList<Dynamic_urls> = config.getDynamic_urls()
        for (i in 0 until list.size) {
            if (list.get(i).getName() == "TRIP_CREATE"
            ) return list
                .get(i).getUrl()
        }
        return ""
    }

    private fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
