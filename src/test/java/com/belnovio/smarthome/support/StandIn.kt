package com.belnovio.smarthome.support

import android.os.Looper
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The stand-in cloud in the test's JVM, on the ports the app's setting names, and waits that keep
 * the main looper running.
 */
object StandIn {
    const val PHONE = "13800000000"
    const val PASSWORD = "home1234"

    /**
     * The ports of the setting the build gives every test JVM (see the pom), so the app's clients
     * point at them from the start.
     */
    private val ports: List<Int> by lazy {
        System.getProperty("smarthome.server").split(":").drop(1).map { it.toInt() }
    }

    var server: StandInServer? = null
        private set

    /**
     * A fresh home, with the app's setting pointing at it.
     */
    fun start(): StandInServer {
        stop()
        val started = StandInServer.start(ports[0], ports[1], ports[2])
        server = started
        return started
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /**
     * Runs the main looper until [condition] holds.
     */
    fun waitUntil(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Logs in over HTTP as the user itself would, so the login is stored.
     */
    fun login(phone: String = PHONE, password: String = PASSWORD) {
        var done = false
        MyUser.login(phone, password).subscribe({ done = true }, { fail("login failed: $it") })
        waitUntil("login") { done }
    }

    /**
     * Both sockets identified and a gateway chosen, as a screen's resume brings about.
     */
    fun waitConnected() = waitUntil("identify and gateway") {
        App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null
    }
}
