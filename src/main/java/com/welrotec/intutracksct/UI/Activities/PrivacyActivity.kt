/*
 * Shows a fixed privacy policy page inside an embedded WebView, with a progress bar while pages
 * load. A copy of the resources' configuration is taken before the WebView is used. That copy is
 * written back after the load starts, undoing any configuration change made in between. Links
 * clicked in the page open in the same WebView.
 */
package com.welrotec.intutracksct.UI.Activities

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.welrotec.intutracksct.R

class PrivacyActivity : AppCompatActivity() {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    /**
     * Snapshot of the configuration taken in onCreate and restored by loadPage.
     */
    lateinit var oldConfig: Configuration

    private fun copyConfiguration(): Configuration {
        val configuration = resources.configuration
        // Copies the current configuration, so later changes to resources.configuration do not
        // alter the snapshot.
        return Configuration(configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        // Must be set before loadPage, which reads oldConfig; otherwise the lateinit access
        // throws.
        oldConfig = copyConfiguration()

        bindViews()

        val privacyPolicyDE = "https://static.example/privacy-policy.html"

        loadPage(privacyPolicyDE)
    }

    private fun bindViews(){
        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progress_bar)
    }

    private fun loadPage(url: String?) {
        Log.d("WEBFRAGMENT", url)
        // Lets the page run scripts and use DOM storage.
        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url) // Load the overriding URL in our own WebView
                // Returning true tells the WebView that the link was handled here, so it is never
                // passed to another app.
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }

            override fun onLoadResource(view: WebView, url: String) {
            }
        }

        webView.loadUrl(url)
        // Writes the snapshot back after the WebView has been used, restoring the configuration
        // captured in onCreate.
        applyConfiguration(oldConfig)
    }

    private fun applyConfiguration(configuration: Configuration?) {
        if (configuration != null) {
            resources.updateConfiguration(configuration, null)
        }
    }
}
