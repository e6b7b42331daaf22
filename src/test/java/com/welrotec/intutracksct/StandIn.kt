package com.welrotec.intutracksct

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.net.URL

/**
 * Test helper: the backend stand-in on this machine, restarted with fresh data for each test on the
 * port that ApiClient's base URL names (and its chat socket on the port of the app's socket url), with the providers the host creates, and a wait that runs the main looper until a condition holds.
 */
object StandIn {
    private val port = URL(System.getProperty("api.base.url")).port
    private val socketPort = URL(System.getProperty("socket.url")).port
    private var backend: Backend? = null

    fun restart(socket: Boolean = false): Backend {
        // The host creates the providers that libraries declare; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.welrotec.intutracksct.com.squareup.picasso")
        backend?.stop()
        return (if (socket) Backend.start(port, socketPort) else Backend.start(port)).also { backend = it }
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
