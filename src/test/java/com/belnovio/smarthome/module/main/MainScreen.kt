package com.belnovio.smarthome.module.main

import android.content.Intent
import com.google.gson.JsonObject
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.support.StandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The main screen of a user (the home's admin unless told) logged in to a fresh stand-in home,
 * changed first by [change], connected and on a gateway.
 */
object MainScreen {
    fun open(phone: String = StandIn.PHONE, password: String = StandIn.PASSWORD, change: () -> Unit = {}): ActivityController<MainActivity> {
        reset()
        change()
        StandIn.login(phone, password)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // the screen's own check reconnects a slow first try every 10 s
        StandIn.waitUntil("identify and gateway", 60000) {
            App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null
        }
        return controller
    }

    /** A fresh home, and the app as before anyone logged in (tests of a class share the app's singletons). */
    fun reset() {
        // LiveData hands its posts to one main-thread handler for the whole JVM; a post still
        // queued when a test ends is dropped and would stall the bus for the tests after it.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
            override fun postToMainThread(runnable: Runnable) {
                if (isMainThread) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
            }
        })
        MyUser.logout()
        StandIn.start()
        StandIn.waitUntil("old sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
        App.identifyIsOk = false
        App.identifyWifiIsOk = false
    }

    /**
     * Stops the stand-in and waits until the app has seen its sockets close: the main looper's
     * messages do not outlive the test.
     */
    fun close() {
        StandIn.stop()
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /** The stand-in's own record of gateway [sn], to change in place. */
    fun gateway(sn: String): JsonObject {
        var found: JsonObject? = null
        StandIn.server!!.change { home -> found = home.getAsJsonArray("gateways").map { it.asJsonObject }.single { it.get("sn").asString == sn } }
        return found!!
    }

    /** The home's admin is no longer a member of gateway [sn]. */
    fun leave(sn: String) {
        gateway(sn).getAsJsonArray("members").removeAll { it.asJsonObject.get("union_id").asString == "U1001" }
    }

    /** The next screen [controller]'s activity started (permission requests are not screens). */
    fun next(controller: ActivityController<out android.app.Activity>): Intent {
        var intent: Intent? = null
        StandIn.waitUntil("the next screen") {
            intent = shadowOf(controller.get()).nextStartedActivity
            intent?.component != null
        }
        return intent!!
    }

    fun nextScreen(controller: ActivityController<out android.app.Activity>): String = next(controller).component!!.className
}
