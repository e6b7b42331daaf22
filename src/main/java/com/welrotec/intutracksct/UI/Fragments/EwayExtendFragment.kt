/*
 * Shows the e-way bill expiry extension web page for one trip inside a WebView. onCreate keeps a
 * copy of the activity's resource configuration. onCreateView then builds the page URL from three
 * parts: the logged-in user's configured expiry web address, the "tripid" argument and the stored
 * AUTH_TOKEN. setupWebView turns on JavaScript and DOM storage and installs a client that shows
 * the progress bar while a page loads and handles every navigation. It then loads the page and
 * reapplies the saved configuration, which relies on onCreate having run first.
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
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

class EwayExtendFragment: Fragment() {
    companion object {

        private var TAG = "EwayExtendFragment"
    }
    lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    lateinit var oldConfig: Configuration
    private var resumed = true
    private fun snapshotConfiguration(): Configuration {
        val config: Configuration = requireActivity().resources.configuration

        // A copy is returned so the snapshot does not change when the activity's live
        // configuration object is later updated.
        return Configuration(config) // copy constructor
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oldConfig=snapshotConfiguration()
        // The !! throws if the analytics instance is null, so the application must have set it up
        // before this fragment is created.
        IntuApplication.getAnalytics()!!.setCurrentScreen(requireActivity(), TAG, TAG)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_web, container, false)
        webView = view.findViewById(R.id.webview)
        progressBar = view.findViewById(R.id.progress_bar)
        val extendUrl: String = getExpiryWebUrl() + "/"+requireArguments().getString("tripid")+ "/"+Preferences.getString(requireActivity(), "AUTH_TOKEN")
        setupWebView(extendUrl)
        return view
    }
    fun getProgressBar(): ProgressBar {
        return progressBar
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resumed = true
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(url: String) {
        webView.getSettings().javaScriptEnabled = true;
        webView.getSettings().domStorageEnabled = true;
        // the last path segment is the auth token, so it is left out of the log
        AppUtils.logDebug(TAG, url.substringBeforeLast("/"))
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean{
                // A URL containing the app package pops this fragment off the back stack, but the
                // URL is still loaded and true is returned, so every link opens in this WebView
                // rather than in another app.
                if(url.contains("com.welrotec.intutracksct"))
                    activity?.supportFragmentManager?.popBackStack()
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                getProgressBar().visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                getProgressBar().visibility = View.GONE
            }
            override fun onLoadResource(view: WebView, url: String) { /* called more than once */
            }
        }
        webView.loadUrl(url)
        // Runs after loadUrl has been issued, reapplying the configuration captured in onCreate to
        // the activity's resources.
        applyConfiguration(oldConfig)
    }
    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }
    override fun onDetach() {
        super.onDetach()
        resumed = false
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Reapplies the saved configuration to the activity's resources
    private fun applyConfiguration(config: Configuration?) {
        if(config!=null)
        requireActivity().resources.updateConfiguration(config, null)
    }
    private fun getExpiryWebUrl():String{
        val user = Preferences.loadUser(requireActivity())
        // Falls back to an empty string when the user's config has no expiry_web value.
        return user.config.eway_bill.expiry_web?:""
    }
}
