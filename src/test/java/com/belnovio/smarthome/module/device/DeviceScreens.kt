package com.belnovio.smarthome.module.device

import android.app.Activity
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver
import com.belnovio.smarthome.support.StandIn
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * A logged-in session for the device screens: opens a screen once the stand-in is up and, at the
 * end, closes the screens it opened before the stand-in stops, so no screen of an earlier test
 * reconnects into the next one.
 */
object DeviceScreens {
    private val opened = arrayListOf<ActivityController<out Activity>>()

    fun <A : Activity> open(cls: Class<A>, intent: android.content.Intent? = null): A {
        if (StandIn.server == null) {
            StandIn.start()
            StandIn.login()
        }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        opened.add(controller)
        // a screen's own check reconnects a slow first try every 10 s
        StandIn.waitUntil("identify and gateway", 60000) {
            App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null
        }
        return controller.get()
    }

    fun close() {
        opened.reversed().forEach { it.get().finish(); it.pause().stop().destroy() }
        opened.clear()
        ScreenDriver.stopServer()
    }
}
