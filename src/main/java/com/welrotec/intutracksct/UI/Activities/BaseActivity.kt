/*
 * Base screen for other activities. On create it registers three local broadcast receivers, for
 * "LOGOUT", "CREDITS_EXPIRED" and "FORCE_LOGOUT", and it unregisters them on destroy. Each
 * receiver acts only while isResumed is true: onPause clears that flag and onResume sets it, so a
 * paused screen ignores these broadcasts. Logging out unsubscribes from messaging topics, clears
 * preferences, cancels notifications and starts the login screen as a fresh task. It also holds a
 * progress dialog, throttles clicks, hides the keyboard, keeps a shared application context and
 * asks the server for an app update on every resume.
 */
package com.welrotec.intutracksct.UI.Activities

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.welrotec.intutracksct.R
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.prefs.Preferences

import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity() {

    /**
     * Time of the last accepted click, taken from elapsedRealtime. Only isClickAllowed reads and
     * updates it.
     */
    private var lastClickTime: Long = 0
    var alertBuilder: AlertDialog.Builder? = null
    lateinit var apiUtility: APIUtility
    lateinit var dialog: AlertDialog
    private var progressDialog: ProgressDialog? = null
    /**
     * Read by all three receivers, so a paused screen does not react to a broadcast.
     */
    private var isResumed = true

    /**
     * Listener that discards the result. checkVersion passes it, so that screen does no handling
     * of its own here.
     */
    class EmptyResponseListener : APIUtility.ResponseListener<Any> {
        override fun onResult(result: Any?) {}
    }

    /**
     * Asks before logging out. The dialog cannot be cancelled, and its only button calls logout.
     */
    private val logoutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isScreenResumed()) {
                alertBuilder = AlertDialog.Builder(this@BaseActivity)
                alertBuilder!!.apply {
                    setTitle(getString(R.string.app_name))
                    setMessage("Login Session Expired. Please Sign in Again.")
                    setPositiveButton("ok") { _, _ -> logout() }
                }

                dialog = alertBuilder!!.create()
                dialog.setCancelable(false)
                if (!dialog.isShowing) dialog.show()
            }
        }
    }

    /**
     * Logs out at once, with no prompt.
     */
    private val forceLogoutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isScreenResumed()) {
                logout()
            }
        }
    }

    private val creditsExpiredReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isScreenResumed()) {
                val intent2 = Intent(this@BaseActivity, RechargeActivity::class.java)
                // The new-task and clear-task flags drop the current back stack, so pressing back
                // does not return to this screen.
                intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent2)
            }
        }
    }

    fun isScreenResumed(): Boolean {
        return isResumed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context, so the shared field keeps no screen alive after it is destroyed.
        appContext = applicationContext
        // The !! throws if the application returns no API client.
        apiUtility = IntuApplication.getApiClient()!!
        // Registered on the application context's manager. These same receiver instances must be
        // unregistered from it in onDestroy.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(logoutReceiver, IntentFilter("LOGOUT"))
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(creditsExpiredReceiver, IntentFilter("CREDITS_EXPIRED"))
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(forceLogoutReceiver, IntentFilter("FORCE_LOGOUT"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(creditsExpiredReceiver)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(forceLogoutReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // Runs on every resume, so each return to the screen sends another update request.
        checkVersion()
    }

    protected fun showProgressDialog() {
        // Dismisses any earlier dialog first, so the field never loses track of a visible one.
        if (progressDialog != null)
            progressDialog!!.dismiss()
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.prg_dial_pleaseWait))
    }

    protected fun hideProgressDialog() {
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    val isClickAllowed: Boolean
        get() {
            // The getter has a side effect. Example: an accepted click at 10000 ms, then another
            // at 11200 ms, gives a difference of 1200, which is below 1500, so it returns false
            // and keeps 10000. A click at 11600 ms passes and resets the time.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                return false
            }
            lastClickTime = SystemClock.elapsedRealtime()
            return true
        }

    fun hideKeyboard() {
        try {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputManager.isAcceptingText)
                // currentFocus!! throws when nothing has focus, and the catch below swallows that.
                inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun subscribeToTopics() {
        try {

            // Each call reads the saved user again. The !! throws when no user is saved, and the
            // catch then skips the remaining subscriptions without any notice.
            FirebaseMessaging.getInstance().subscribeToTopic(Preferences.getUser(applicationContext)!!.username)
            FirebaseMessaging.getInstance().subscribeToTopic(Preferences.getUser(applicationContext)!!.user_id)
            FirebaseMessaging.getInstance().subscribeToTopic(Preferences.getUser(applicationContext)!!.client)
            FirebaseMessaging.getInstance().subscribeToTopic(Preferences.getUser(applicationContext)!!.subclient)
            FirebaseMessaging.getInstance().subscribeToTopic("INTUGINE")
        } catch (e: Exception) {

        }

    }

    private fun unsubscribeFromTopics() {
        try {
            // Must run before Preferences.clear in logoutCleanup, because it reads the stored user
            // to name the topics.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Preferences.getUser(applicationContext)!!.username)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Preferences.getUser(applicationContext)!!.user_id)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Preferences.getUser(applicationContext)!!.client)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(Preferences.getUser(applicationContext)!!.subclient)
            FirebaseMessaging.getInstance().unsubscribeFromTopic("INTUGINE")
        } catch (e: Exception) {

        }

    }

    private fun logoutCleanup() {
        unsubscribeFromTopics()
        Preferences.clear(applicationContext)
    }

    // Check for the latest version of app
    private fun checkVersion() {
        // If the package lookup fails this stays empty, and the update request is still sent with
        // it.
        var version = ""
        try {
            val pinfo = packageManager.getPackageInfo(packageName, 0)
            version = pinfo.versionName
            Log.d("VERSION NUMBER", version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        apiUtility.getAppUpdate(this, version, EmptyResponseListener())
    }

    fun logout() {
        logoutCleanup()
        // Removes every notification this app has posted, so none remain after logout.
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    companion object {
        /**
         * Set in every onCreate. getAppContext throws UninitializedPropertyAccessException if it
         * is called before any BaseActivity has been created.
         */
        private lateinit var appContext: Context
        fun getAppContext(): Context {
            return appContext
        }

        fun showSnackbar(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
        }
    }
}
