package com.welrotec.intutracksct

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.net.URL

/**
 * Test helper: the backend stand-in on this machine, restarted with fresh data for each test on the
 * port that ApiClient's base URL names, and a wait that runs the main looper until a condition holds.
 */
object StandIn {
    private val port = URL(System.getProperty("api.base.url")).port
    private var backend: Backend? = null

    fun restart(): Backend {
        backend?.stop()
        return Backend.start(port).also { backend = it }
    }

    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
