/*
 * Covers the sign-in lifecycle under Robolectric: which screen the splash and login activities
 * start, the login form's validation and server answers, the LOGOUT broadcast with its dialog, the
 * title broadcast, and recharge. Sign-in state is read from Preferences (IS_LOGIN, AUTH_TOKEN, the
 * stored user), and recorded backend requests show what was or was not sent. In the recharge
 * tests, a checkout with no Checkout.payNext beforehand ends in Payment Failed. After payNext, the
 * checkout reaches the dashboard with that payment id.
 */
package com.welrotec.intutracksct

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.LoginActivity
import com.welrotec.intutracksct.UI.Activities.RechargeActivity
import com.welrotec.intutracksct.UI.Activities.SplashActivity
import com.razorpay.Checkout
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StandIn.restart()
    }

    @Test
    fun launchShowsLoginOrTheDashboardWhenSignedIn() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The main looper is run one second ahead before checking which activity the splash
        // started; without IS_LOGIN it is LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // With IS_LOGIN set, a new splash goes to the dashboard instead.
        Preferences.setBoolean(splash, "IS_LOGIN", true)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(DashboardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)

        // The sign-in screen opened while signed in goes on to the dashboard and asks for nothing itself.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(shadowOf(login).lastRequestedPermission)
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInWithAGoodUserReachesTheDashboard() {
        // The login screen must go on to DashboardActivity, after which IS_LOGIN is set and the
        // stored user's username is demo.
        StandIn.started(StandIn.login("demo@example.com", "demo123"), DashboardActivity::class.java)
        assertTrue(Preferences.getBoolean(appContext(), "IS_LOGIN"))
        assertEquals("demo", Preferences.loadUser(appContext()).username)
    }

    private fun appContext() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun emptyFieldsShowTheirErrorsAndSendNothing() {
        // Each StandIn.login returns the login screen, so errors are read from its fields: empty
        // input puts Invalid Login on the email field, and a missing password puts Enter a
        // Password on the password layout.
        assertEquals("Invalid Login", StandIn.login("", "").findViewById<EditText>(R.id.et_login_email).error)
        assertEquals("Enter a Password", StandIn.login("demo@example.com", "").findViewById<TextInputLayout>(R.id.tl_password).error)
        // A username must be a mobile number or an email address.
        assertEquals("Invalid Login", StandIn.login("demo", "demo123").findViewById<EditText>(R.id.et_login_email).error)
        // demo@ gets Invalid Email Address, while demo, with no @, gets Invalid Login.
        assertEquals("Invalid Email Address", StandIn.login("demo@", "demo123").findViewById<EditText>(R.id.et_login_email).error)
        // None of these attempts sent a request whose path ends in /login.
        assertTrue(backend.requests().none { it.path().endsWith("/login") })
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStoresNoToken() {
        StandIn.login("demo@example.com", "wrong")
        // The alert shows the server's message, IS_LOGIN stays false and no token is stored.
        StandIn.alert("Wrong password")
        assertFalse(Preferences.getBoolean(appContext(), "IS_LOGIN"))
        assertEquals("", Preferences.getString(appContext(), "AUTH_TOKEN"))
    }

    @Test
    fun logoutBroadcastShowsTheDialogAndItsButtonReturnsToLogin() {
        val dashboard = StandIn.signIn(DashboardActivity::class.java).get()
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(Intent("LOGOUT"))
        // dismiss = false keeps the alert open so its positive button can be clicked; that click
        // leads to LoginActivity and clears IS_LOGIN.
        StandIn.alert("Login Session Expired. Please Sign in Again.", dismiss = false).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val login = StandIn.started(dashboard, LoginActivity::class.java)
        assertFalse(Preferences.getBoolean(dashboard, "IS_LOGIN"))

        // A screen hears these broadcasts until it is destroyed.
        fun registered() = listOf("LOGOUT", "CREDITS_EXPIRED", "FORCE_LOGOUT").map { StandIn.receivers(it) }
        // Receiver counts per action are taken before another LoginActivity is built, which must
        // add exactly one receiver for each of the three actions and remove them again on destroy.
        val before = registered()
        val screen = Robolectric.buildActivity(LoginActivity::class.java, login).setup()
        assertEquals(before.map { it + 1 }, registered())
        screen.destroy()
        assertEquals(before, registered())
    }

    @Test
    fun titleBroadcastSetsTheHeader() {
        val dashboard = StandIn.signIn(DashboardActivity::class.java).get()
        LocalBroadcastManager.getInstance(dashboard).sendBroadcast(Intent("title_broadcast").putExtra("title", "Trips"))
        // The title extra of title_broadcast becomes the text of tv_header_title.
        assertEquals("Trips", dashboard.findViewById<TextView>(R.id.tv_header_title).text.toString())
    }

    @Test
    fun rechargeShowsTheBreakdownAndAnUnpaidCheckoutEndsInPaymentFailed() {
        val recharge = StandIn.signIn(RechargeActivity::class.java, "lapsed@example.com", "lapsed123").get()
        recharge.findViewById<EditText>(R.id.et_days).setText("10")
        recharge.findViewById<EditText>(R.id.et_address).setText("Pune")
        // Paying before a price check asks for one and sends nothing.
        val sent = backend.requests().size
        recharge.findViewById<android.view.View>(R.id.btn_pay_securely).performClick()
        StandIn.alert("Please check the price first")
        assertEquals(sent, backend.requests().size)
        recharge.findViewById<android.view.View>(R.id.ll_check_price).performClick()
        val total = recharge.findViewById<TextView>(R.id.tv_payment_total)
        StandIn.await { total.text.isNotEmpty() }
        // For 10 days the price check shows Rs118 with two breakdown rows.
        assertEquals("Rs118", total.text.toString())
        assertEquals(2, recharge.findViewById<RecyclerView>(R.id.rv_payment_details).adapter!!.itemCount)

        recharge.findViewById<android.view.View>(R.id.btn_pay_securely).performClick()
        StandIn.alert("Payment Failed")
        // Without payNext the checkout fails, and the last request reports it with success false.
        assertTrue(backend.requests().last().body().contains("\"success\": false"))
    }

    @Test
    fun expiredCreditsBlockTripStartsUntilAPaidRechargeRenewsThem() {
        val recharge = StandIn.signIn(RechargeActivity::class.java, "lapsed@example.com", "lapsed123").get()
        recharge.findViewById<EditText>(R.id.et_days).setText("10")
        recharge.findViewById<android.view.View>(R.id.ll_check_price).performClick()
        StandIn.await { recharge.findViewById<TextView>(R.id.tv_payment_total).text.isNotEmpty() }
        // That answer said the credits have expired: a trips list shown now offers no trip start.
        fun addButton(intent: Intent?) =
            Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get().findViewById<android.view.View>(R.id.btn_add).visibility
        // addButton builds a fresh DashboardActivity, optionally from the recharge's result
        // intent, and returns the visibility of btn_add; right after the expired-credits answer it
        // is GONE.
        assertEquals(android.view.View.GONE, addButton(null))

        // After payNext, the pay click reaches the dashboard with pay_1 as ref, and the
        // transaction response reports success true.
        Checkout.payNext("pay_1", "sig_1")
        recharge.findViewById<EditText>(R.id.et_address).setText("Pune")
        recharge.findViewById<android.view.View>(R.id.btn_pay_securely).performClick()
        val paid = StandIn.started(recharge, DashboardActivity::class.java)
        assertEquals("pay_1", paid.getStringExtra("ref"))
        assertTrue(backend.requests().last { it.path() == "/v1/accounts/transaction_response" }.body().contains("\"success\": true"))
        // A dashboard built from that intent shows btn_add again, and AppSingleton's credits
        // become 10, matching the 10 days entered.
        assertEquals(android.view.View.VISIBLE, addButton(paid))
        StandIn.await { AppSingleton.getInstance().credits == "10" }
    }
}
