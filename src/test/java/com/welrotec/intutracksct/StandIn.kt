package com.welrotec.intutracksct

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import com.welrotec.intutracksct.Retrofit.IntuApplication
import com.welrotec.intutracksct.UI.Activities.LoginActivity
import com.welrotec.intutracksct.Utilities.AppSingleton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import java.net.URL

/**
 * Test helper: the backend stand-in on this machine, restarted with fresh data for each test on the
 * port that ApiClient's base URL names (and its chat socket on the port of the app's socket url), with the providers the host creates, and a wait that runs the main looper until a condition holds.
 * Also the steps the tests share: signing in through the login screen, reading a view tree and its lists, and alerts.
 */
object StandIn {
    private val port = URL(System.getProperty("api.base.url")).port
    private val socketPort = URL(System.getProperty("socket.url")).port
    private var backend: Backend? = null

    /**
     * The chat socket is started only when asked for; most tests need just the HTTP backend.
     */
    fun restart(socket: Boolean = false): Backend {
        // The host creates the providers that libraries declare; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.welrotec.intutracksct.com.squareup.picasso")
        // Creating the app's own file provider (from the manifest, on first use) drops the roots FileProvider kept from the last test.
        RuntimeEnvironment.getApplication().contentResolver.acquireContentProviderClient("com.welrotec.intutracksct.Utilities.GenericFileProvider")!!.close()
        // socket.io keeps one client per url for the process: drop the listeners of the last test's chat screens, never destroyed.
        IntuApplication.getSocket()?.off()
        // A new process starts with trip starts not blocked, until an answer says the credits have expired.
        AppSingleton.getInstance().startBlocked = false
        // The previous test's backend must release the port before a new one binds to it.
        backend?.stop()
        return (if (socket) Backend.start(port, socketPort) else Backend.start(port)).also { backend = it }
    }

    fun await(condition: () -> Boolean) {
        // A wall-clock limit: ten seconds for the condition to hold, then the test fails with
        // "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Runs whatever network callbacks have posted to the main thread; the sleep gives
            // those threads time to answer before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Opens the login screen, types the user and password and taps sign in; returns the screen. */
    fun login(user: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_email).setText(user)
        login.findViewById<EditText>(R.id.et_login_password).setText(password)
        login.findViewById<View>(R.id.btn_login).performClick()
        return login
    }

    /** Waits until the activity starts one of the given class, and returns that intent. */
    fun started(from: Activity, screen: Class<*>): Intent {
        var found: Intent? = null
        await {
            // Drains every intent started since the last read and keeps the last one of the wanted
            // class; intents of other classes are consumed and lost.
            generateSequence { shadowOf(from).nextStartedActivity }.forEach { if (it.component?.className == screen.name) found = it }
            found != null
        }
        return found!!
    }

    /** Signs in through the login screen and sets up the [screen] it starts, from its intent. */
    fun <T : Activity> signIn(screen: Class<T>, user: String = "demo@example.com", password: String = "demo123"): ActivityController<T> =
        Robolectric.buildActivity(screen, started(login(user, password), screen)).setup()

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, even children marked visible.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows a list lays out on a tall screen. */
    fun rows(list: RecyclerView): List<View> {
        // A RecyclerView creates views only for rows that fit, so a 6000-pixel-tall screen lets
        // every row in a normal list lay out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row a list lays out for this position. */
    fun row(list: RecyclerView, position: Int): View {
        rows(list)
        // Fails if the position got no view even at that height.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** How many receivers are registered for [action] on the app's LocalBroadcastManager (it has no public count). */
    fun receivers(action: String): Int {
        // LocalBroadcastManager keeps its receivers per action in the private map mActions, read
        // here by reflection.
        val actions = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }
        // An action never registered has no entry and counts as 0.
        return (actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())) as Map<*, *>)[action]?.let { (it as List<*>).size } ?: 0
    }

    /** Waits for a showing alert (not the progress dialog) with this message and returns it, dismissed unless [dismiss] is false. */
    fun alert(message: String, dismiss: Boolean = true): AlertDialog {
        var found: AlertDialog? = null
        await {
            // Only showing dialogs count, so an earlier dismissed alert with the same text is not
            // matched again; the newest match wins.
            found = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
                it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message
            }
            found != null
        }
        return found!!.also { if (dismiss) it.dismiss() }
    }
}
