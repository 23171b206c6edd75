/*
 * Drives the firmware update screen for a Wi-Fi plug and for a Zigbee device against the StandIn
 * server. Setup matches the Wi-Fi settings tests: a fresh server, a login, the Wi-Fi products
 * screen as the activity that starts the rest, and a wait for both sockets. The plug test opens
 * the update screen directly with a device id and type. The Zigbee test reaches it from the device
 * manager's modify screen. Each update is checked three ways: the screen finishing, its toast, and
 * the version the server stores.
 */
package com.belnovio.smarthome.wifisocket.updata

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.set.system.devmanager.DevModifyActivity
import com.belnovio.smarthome.module.wifi.WIFIProductsActivity
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.utils.ConstantUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class WifiOtaUpdataActivityTest {

    private lateinit var home: Activity

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        home = Robolectric.buildActivity(WIFIProductsActivity::class.java).setup().get()
        StandIn.waitConnected()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    private fun next(activity: Activity): Intent {
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun ota(devId: String, type: String): Activity {
        // The starter records the intent on home, and the screen is then built from it, since
        // Robolectric launches nothing by itself.
        WifiOtaUpdataActivity.startActivity(home, devId, type)
        return Robolectric.buildActivity(WifiOtaUpdataActivity::class.java, next(home)).setup().get()
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id)

    @Test
    fun wifiPlugUpdatesWhenANewerFirmwareIsOut() {
        val current = ota("W2", ConstantUtils.DEVICE_WIFI)
        // The message line turns visible once the versions are known; W2 already runs the latest
        // firmware.
        StandIn.waitUntil("versions") { text(current, R.id.ota_ver_msg).visibility == View.VISIBLE }
        assertEquals(current.getString(R.string.ota_ver_already_latest), text(current, R.id.ota_ver_msg).text.toString())
        // With nothing newer, the update button stays hidden.
        assertEquals(View.GONE, current.findViewById<View>(R.id.vCheckVersion).visibility)

        val old = ota("W1", ConstantUtils.DEVICE_WIFI)
        val update = old.findViewById<View>(R.id.vCheckVersion)
        StandIn.waitUntil("update offered") { update.visibility == View.VISIBLE }
        // Each version line is its label string followed by the version: here 1.0.2 current and
        // 1.0.3 offered.
        assertEquals(old.getString(R.string.ota_ver_current) + "1.0.2", text(old, R.id.vCurrentVer).text.toString())
        assertEquals(old.getString(R.string.ota_ver_latest) + "1.0.3", text(old, R.id.vNewVer).text.toString())
        update.performClick()
        StandIn.waitUntil("update sent") { old.isFinishing }
        assertEquals(old.getString(R.string.ota_ver_update_end), ShadowToast.getTextOfLatestToast())
        // The server may store the new version after the screen closes, so this waits instead of
        // asserting once.
        StandIn.waitUntil("plug updated") {
            StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }
                .first { it["dev_id"].asString == "W1" }["program_ver_now"].asString == "1.0.3"
        }
    }

    @Test
    fun zigbeeDeviceUpdatesFromTheDeviceManager() {
        val devices = AtomicReference<DevListResult>()
        // The raw gateway device list supplies the device whose dev_id is "1".
        DevListApi.getOriginalDevList().subscribe { devices.set(it) }
        StandIn.waitUntil("devices") { devices.get() != null }
        val light = devices.get().dev_list.first { it.dev_id == "1" }
        // The returned stream is subscribed with no handlers, so whatever it emits is dropped;
        // only the started intent is used.
        DevModifyActivity.start(home, arrayListOf(LocalDevInfo(null, light)), 0).subscribe()
        val modify = Robolectric.buildActivity(DevModifyActivity::class.java, next(home)).setup().get()
        modify.findViewById<View>(R.id.layout_device_update).performClick()
        // The modify screen's update row starts the same update screen, for this device.
        val screen = Robolectric.buildActivity(WifiOtaUpdataActivity::class.java, next(modify)).setup().get()
        val update = screen.findViewById<View>(R.id.vCheckVersion)
        StandIn.waitUntil("update offered") { update.visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.ota_ver_current) + "1.2", text(screen, R.id.vCurrentVer).text.toString())
        assertEquals(screen.getString(R.string.ota_ver_latest) + "1.3", text(screen, R.id.vNewVer).text.toString())
        update.performClick()
        StandIn.waitUntil("update sent") { screen.isFinishing }
        assertEquals(screen.getString(R.string.ota_ver_update_end), ShadowToast.getTextOfLatestToast())
        // Zigbee versions are kept per gateway and device, under ota_ver rather than
        // program_ver_now.
        StandIn.waitUntil("switch updated") { StandIn.server!!.device("GW00000001", "1")!!["ota_ver"].asString == "1.3" }
    }
}
