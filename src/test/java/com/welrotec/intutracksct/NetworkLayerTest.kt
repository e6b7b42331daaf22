/*
 * Tests APIUtility against the test Backend under Robolectric. Each test builds a plain
 * AppCompatActivity and issues calls through APIUtility with a listener that appends each result
 * to a list. It then checks Preferences, AppSingleton, the requests the backend recorded and local
 * broadcasts. Token-dependent calls run after the login helper in the same test, because they rely
 * on the token that sign-in stores. setUp takes a fresh Backend from StandIn.restart before every
 * test.
 */
package com.welrotec.intutracksct

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionsResponse
import com.welrotec.intutracksct.Bean.Login.LoginResponse
import com.welrotec.intutracksct.Bean.Trips.TripsResponse
import com.welrotec.intutracksct.Retrofit.api.APIUtility
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.backend.Backend
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private lateinit var backend: Backend
    private lateinit var activity: AppCompatActivity
    private lateinit var api: APIUtility

    @Before
    fun setUp() {
        // The backend handle is kept so tests can read back the requests it received, such as the
        // Authorization header or query of the last one.
        backend = StandIn.restart()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // One APIUtility per test, bound to this test's activity; every helper below calls through
        // it.
        api = APIUtility(activity)
    }

    /**
     * Every onResult appends, null included, so a null result still counts as an answer for the
     * waits below.
     */
    private fun <T> listener(into: MutableList<T?>) = object : APIUtility.ResponseListener<T> {
        override fun onResult(result: T?) { into.add(result) }
    }

    private fun login(user: String, password: String): LoginResponse? {
        val results = mutableListOf<LoginResponse?>()
        api.login(activity, user, password, listener(results))
        // The wait also ends on an AlertDialog, so a sign-in that shows a dialog without calling
        // the listener stops the wait too; firstOrNull then yields null.
        StandIn.await { results.isNotEmpty() || ShadowDialog.getLatestDialog() is AlertDialog }
        return results.firstOrNull()
    }

    /**
     * The receiver is registered before call runs, so a broadcast sent during the call is caught;
     * the result is whether it arrived by the time StandIn.await returned.
     */
    private fun broadcastOf(action: String, call: () -> Unit): Boolean {
        var received = false
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received = true }
        }, IntentFilter(action))
        call()
        StandIn.await { received }
        return received
    }

    @Test
    fun loginStoresTheTokenAndTheNextCallCarriesIt() {
        // OkHttp's logger, held here so that it stays the one the interceptor writes to.
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val logged = mutableListOf<String>()
        // A java.util.logging Handler that keeps only each record's message, so the text the
        // interceptor logged can be searched below.
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        // The handler is attached only around the sign-in, so logged holds the lines of that one
        // call.
        assertTrue(login("demo@example.com", "demo123")!!.isStatus)
        okHttpLog.removeHandler(handler)
        val token = Preferences.getString(activity, "AUTH_TOKEN")
        assertTrue(token.isNotEmpty())
        // The call is logged, but neither the sign-in's Authorization header nor the token in its answer.
        val lines = logged + ShadowLog.getLogs().map { it.msg }
        // ShadowLog is searched as well, which covers lines written through android.util.Log
        // rather than java.util.logging.
        assertTrue(lines.any { it.startsWith("--> POST") })
        // The token check depends on the token being non-empty, which the assertion above ensures;
        // an empty token would be found in every line and fail here.
        assertTrue(lines.none { "Authorization" in it || token in it })

        val trips = mutableListOf<TripsResponse?>()
        // getTrips runs with the token stored above, and the backend must have received exactly
        // that token in Bearer form.
        api.getTrips(activity, false, listener(trips))
        StandIn.await { trips.isNotEmpty() }
        assertEquals("Bearer $token", backend.requests().last().header("Authorization"))
        // After the trips call, AppSingleton holds the credits string 30 for this account.
        assertEquals("30", AppSingleton.getInstance().credits)
    }

    @Test
    fun refusedCallsSendLogoutOrCreditsExpired() {
        // With no sign-in the trips call must send LOGOUT; after signing in as the lapsed account,
        // the same call must send CREDITS_EXPIRED instead.
        assertTrue(broadcastOf("LOGOUT") { api.getTrips(activity, false, listener(mutableListOf())) })
        login("lapsed@example.com", "lapsed123")
        assertTrue(broadcastOf("CREDITS_EXPIRED") { api.getTrips(activity, false, listener(mutableListOf())) })
    }

    @Test
    fun iptCallsCarryTheWarehouse() {
        login("dock@example.com", "dock123")
        // The warehouse is stored after sign-in and before the call, and the request's whole query
        // string must be just that warehouse parameter.
        Preferences.putString(activity, "WAREHOUSE", "WH-PUNE-01")
        val results = mutableListOf<OpenTransactionsResponse?>()
        api.getOpenTransactions(activity, listener(results))
        StandIn.await { results.isNotEmpty() }
        assertEquals("warehouse=WH-PUNE-01", backend.requests().last().query())
        // The backend answers this account with two open transactions.
        assertEquals(2, results[0]!!.result.size)
    }
}
