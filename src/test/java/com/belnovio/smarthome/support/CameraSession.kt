package com.belnovio.smarthome.support

import android.app.Activity
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.macrovideo.sdk.StandInSettings
import org.junit.Assert.assertEquals

/**
 * The camera screens in a logged-in, connected session, with the camera stand-in's setting cleared
 * after each test. Errors the app leaves unhandled on the main thread (a crash on a phone) are kept
 * for [assertNoCrash], per test.
 */
object CameraSession {
    private val crashes = arrayListOf<Throwable>()

    fun <A : Activity> open(cls: Class<A>): A {
        catchCrashes()
        return DefenseBoxScreens.open(cls)
    }

    fun catchCrashes() {
        crashes.clear()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    fun assertNoCrash() = assertEquals("unhandled errors", listOf<Throwable>(), crashes.toList())

    fun end() {
        listOf(StandInSettings.PROP_LAN, StandInSettings.PROP_LOGIN_RESULT, StandInSettings.PROP_LOGIN_PASSWORD,
            StandInSettings.PROP_LOGIN_CAMTYPE, StandInSettings.PROP_RECORDS, StandInSettings.PROP_RECORDS_DATE)
            .forEach { System.clearProperty(it) }
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
        crashes.clear()
    }
}
