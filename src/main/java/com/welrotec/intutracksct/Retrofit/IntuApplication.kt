/*
 * Sets up process-wide services when the app starts and exposes them through companion getters. In
 * onCreate it applies the saved night mode, builds a socket.io client, creates the API client,
 * installs a default font for inflated views and initializes Firebase analytics. Each getter
 * returns null until onCreate has run.
 */
package com.welrotec.intutracksct.Retrofit

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import com.github.nkzawa.socketio.client.IO
import com.github.nkzawa.socketio.client.Socket
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.api.APIUtility

import com.welrotec.intutracksct.prefs.Preferences

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.net.URISyntaxException

class IntuApplication : Application() {
    companion object {
        /**
         * Captured in attachBaseContext, which runs before onCreate, and not exposed by any
         * getter.
         */
        private var appContext: Context? = null
        private var apiClient: APIUtility? = null
        private var socket: Socket? = null
        private var analytics: FirebaseAnalytics? = null

        fun getApiClient() = apiClient
        fun getSocket() = socket
        fun getAnalytics() = analytics
    }

    override fun onCreate() {
        super.onCreate()

        var isDarkMode = Preferences.getBoolean(this, "DARK_MODE")
        AppCompatDelegate.setDefaultNightMode(if(isDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

        try {
            val opt: IO.Options = IO.Options()
            opt.path = "/operations"
            // IO.socket only builds the client without connecting; the system property overrides
            // the default address.
            socket = IO.socket(System.getProperty("socket.url", "https://sockets.company.example"), opt)
        } catch (e: URISyntaxException) {
            // Rethrowing unchecked means a malformed socket URL stops app startup instead of
            // leaving socket null.
            throw RuntimeException(e)
        }
        // Built from the application context so it does not hold a reference to any activity.
        apiClient = APIUtility(applicationContext)
        // Default font for all inflated views
        ViewPump.init(
            ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/ubuntu_medium.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            ).build()
        )
        // Firebase must be initialized before FirebaseAnalytics.getInstance on the next line.
        FirebaseApp.initializeApp(this)
        analytics = FirebaseAnalytics.getInstance(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = base
    }
}
