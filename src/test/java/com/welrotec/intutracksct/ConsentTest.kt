package com.welrotec.intutracksct

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welrotec.intutracksct.Bean.Login.User
import com.welrotec.intutracksct.UI.Activities.DashboardActivity
import com.welrotec.intutracksct.UI.Activities.LoginActivity
import com.welrotec.intutracksct.prefs.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private lateinit var backend: Backend
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        backend = StandIn.restart()
        dashboard = signIn()
    }

    /** Consent rows as the list shows them: number, status. */
    private fun rows(): List<String> {
        val list = dashboard.findViewById<RecyclerView>(R.id.consent_recyclerview) ?: return emptyList()
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.tv_phone).text.toString() + " " + it.findViewById<TextView>(R.id.tv_status).text
        }
    }

    private fun openConsents() {
        val nav = dashboard.findViewById<RecyclerView>(R.id.rv_nav)
        nav.measure(0, 0); nav.layout(0, 0, 1000, 3000)
        (0 until nav.childCount).map { nav.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_nav_label_1).text == "Consent" }.performClick()
        StandIn.await { rows().size == 3 }
    }

    private fun json(text: String) = JsonParser.parseString(text)

    private fun ask(phone: String) {
        dashboard.findViewById<EditText>(R.id.et_phone).setText(phone)
        dashboard.findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun consentSectionListsSearchesAndAsksForANumber() {
        openConsents()
        assertEquals(listOf("9800000001 allowed", "9800000002 pending", "9811111111 denied"), rows())

        dashboard.findViewById<EditText>(R.id.et_search).setText("98000")
        StandIn.await { rows().size == 2 }

        ask("9800000003")
        StandIn.await { rows().size == 4 }
        assertEquals("9800000003 pending", rows()[3])
        assertEquals("", dashboard.findViewById<EditText>(R.id.et_phone).text.toString())
        val request = backend.requests().last()
        assertEquals("POST /v1/consents", request.method() + " " + request.path())
        assertEquals(json("{\"tel\":\"9800000003\",\"show_list\":true,\"loc\":null}"), json(request.body()))
    }

    @Test
    fun refreshingARowPicksUpTheSubscribersReply() {
        openConsents()
        val list = dashboard.findViewById<RecyclerView>(R.id.consent_recyclerview)
        list.getChildAt(1).findViewById<View>(R.id.refresh).performClick()
        StandIn.await { rows()[1] == "9800000002 allowed" }
        val status = list.getChildAt(1).findViewById<TextView>(R.id.tv_status)
        assertEquals(dashboard.getColor(R.color.green), status.currentTextColor)
        assertEquals(json("{\"tel\":\"9800000002\",\"show_list\":false,\"loc\":[]}"), json(backend.requests().last().body()))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.tv_suggestion).visibility)
    }

    @Test
    fun anInvalidNumberIsRefused() {
        openConsents()
        val sent = backend.requests().size
        ask("98000")
        assertEquals("Enter a Mobile Number", dashboard.findViewById<EditText>(R.id.et_phone).error)
        assertEquals(sent, backend.requests().size)
    }

    @Test
    fun withLocationOnConsentAFixIsTakenFirst() {
        val user = Gson().toJson(Preferences.loadUser(dashboard)).replace("\"location_on_consent\":false", "\"location_on_consent\":true")
        Preferences.save(dashboard, Gson().fromJson(user, User::class.java))
        openConsents()
        val locations = shadowOf(dashboard.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        ask("9800000004")
        assertEquals("Please enable location Permissions", ShadowToast.getTextOfLatestToast())

        shadowOf(dashboard.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        ask("9800000004")
        StandIn.await { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Please enable GPS and try again",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        ask("9800000004")
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.85 })
        StandIn.await { rows().size == 4 }
        assertEquals(json("{\"tel\":\"9800000004\",\"show_list\":true,\"loc\":[18.52,73.85]}"), json(backend.requests().last().body()))
    }

    companion object {
        fun signIn(): DashboardActivity {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<EditText>(R.id.et_login_email).setText("demo")
            login.findViewById<EditText>(R.id.et_login_password).setText("demo123")
            login.findViewById<View>(R.id.btn_login).performClick()
            var intent: android.content.Intent? = null
            StandIn.await {
                generateSequence { shadowOf(login).nextStartedActivity }.forEach { if (it.component?.className == DashboardActivity::class.java.name) intent = it }
                intent != null
            }
            return Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        }
    }
}
