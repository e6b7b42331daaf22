/*
 * Shows a web page inside the app. Its address is the fragment's "url" argument, a slash, and the
 * stored "AUTH_TOKEN" preference. onCreate takes a copy of the current resource configuration and
 * broadcasts the page title. onCreateView then inflates the layout and calls loadUrl, which sets
 * up the WebView client, starts the load and writes that copy back into resources. The client
 * keeps every navigation inside the same WebView and shows the progress bar while a page loads;
 * because loadUrl reads oldConfig, onCreate must run before onCreateView, as the fragment
 * lifecycle ensures.
 */
package com.welrotec.intutracksct.UI.Fragments

import android.annotation.SuppressLint
import android.content.Intent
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Utilities.AppUtils
import com.welrotec.intutracksct.prefs.Preferences

class DynamicUrlFragment : Fragment() {
    /**
     * True after onViewCreated and onResume, false after onPause and onDetach, so it follows
     * whether the fragment is in the foreground.
     */
    private var resumed: Boolean = true

    internal lateinit var webView : WebView
    internal lateinit var progressBar: ProgressBar
    /**
     * Copy of the resource configuration taken in onCreate and applied again at the end of
     * loadUrl.
     */
    internal lateinit var oldConfig: Configuration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oldConfig = configurationCopy
        // barebones implementation to track
        IntuApplication.getAnalytics()!!.setCurrentScreen(activity!!, TAG, TAG)

        sendTitleBroadcast()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragnment
        val rootView: View = inflater.inflate(R.layout.fragment_web, container, false)
        webView = rootView.findViewById(R.id.webview)
        progressBar = rootView.findViewById(R.id.progress_bar)
        // A "url" argument X and a stored value T give X/T. arguments!! throws if the fragment was
        // created without arguments.
        loadUrl(arguments!!.getString("url") + "/" +Preferences.get(activity, "AUTH_TOKEN"))
        // The logged string stops at the slash, so the appended preference value is not written to
        // the log.
        AppUtils.logDebug("LETHAN",(arguments!!.getString("url") + "/"))
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resumed = true
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadUrl(url: String){
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true

        webView.webViewClient = object: WebViewClient(){
            override fun onLoadResource(view: WebView, url: String) {

            }
            // Returning true tells the WebView the app handled the navigation, and the handler
            // then loads the same URL itself, so links stay in this view. A URL containing the
            // app's package name also pops the back stack, but the load still happens.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(url.contains("com.welrotec.intutracksct")){
                    activity?.supportFragmentManager?.popBackStack()
                }
                view.loadUrl(url)
                return true
            }
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility= View.VISIBLE
            }
            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility= View.GONE
            }

        }

        webView.loadUrl(url)
        // Writes the onCreate copy back into resources after the client is set and the load has
        // started.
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

    private fun applyConfiguration(oldConfig: Configuration?) {
        // A null argument is skipped, and null display metrics are passed.
        oldConfig?.let { resources.updateConfiguration(it, null) }
    }

    private val configurationCopy: Configuration
        get() = Configuration(resources.configuration)

    private fun sendTitleBroadcast() {
        // The local broadcast stays within this app's process; receivers of "title_broadcast" read
        // the "title" extra, here the "name" argument. It needs an attached activity, which
        // onCreate provides.
        val intent = Intent("title_broadcast")
        intent.putExtra("title", arguments!!.getString("name"))
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }
    companion object {
        private val TAG = "LethanFragment"
    }

    private var cachedViews: HashMap<Any, Any>? = null

    private fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
