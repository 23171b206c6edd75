/*
 * Checks the automatic join screen (AutoScanActivity) against gateway GW00000001 on the StandIn
 * server. Opening the screen gets joining allowed, and devices the gateway announces fill the
 * vNewDev grid. Tapping a listed device, or a known device reporting its state, starts
 * DevModifyActivity for a result, with the devices passed as a serialized list. Leaving the screen
 * turns pairing_on off on the gateway. Each test opens a DefenseBoxScreens session first, and
 * tearDown waits for both sockets to drop so the next test does not start on a live connection.
 */
package com.belnovio.smarthome.module.scan

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.scan.auto.AutoScanActivity
import com.belnovio.smarthome.module.set.system.devmanager.DevModifyActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.all
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AutoScanActivityTest {

    @After
    fun tearDown() {
        StandIn.stop()
        // Both the socket and the Wi-Fi socket must report disconnected before the next test opens
        // its own session.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    @Test
    fun newDevicesAreListedAndOpenedUntilTheScreenIsLeft() {
        DefenseBoxScreens.openSession()
        val controller = Robolectric.buildActivity(AutoScanActivity::class.java).setup()
        val scan = controller.get()
        StandIn.waitUntil("joining allowed") { ShadowToast.getTextOfLatestToast() == "允许入网请求成功" }
        val grid = scan.findViewById<RecyclerView>(R.id.vNewDev)
        // Calls settle() before reading the vMacName texts, so each check made by waitUntil reads
        // the grid as last laid out.
        fun names(): List<String> {
            settle()
            return grid.all(R.id.vMacName).map { (it as TextView).text.toString() }
        }
        // the gateway announces the two switches waiting to join, one after the other
        StandIn.waitUntil("new devices", 30000) { names() == listOf("二键开关", "一键开关") }

        // Row 0 is the first name announced, 二键开关.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StandIn.waitUntil("device page") { shadowOf(scan).peekNextStartedActivityForResult() != null }
        val page = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(DevModifyActivity::class.java.name, page.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val devices = page.getSerializableExtra(DevModifyActivity.DEVICE_LIST) as ArrayList<LocalDevInfo>
        // The one tapped device arrives as two list entries with the same mac.
        assertEquals(listOf("00124B00F103", "00124B00F103"), devices.map { it.devListBean.mac })
        // the user leaves that page with back, and a device page still opens
        shadowOf(scan).receiveResult(page, Activity.RESULT_CANCELED, null)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StandIn.waitUntil("next device page") { shadowOf(scan).peekNextStartedActivityForResult() != null }

        // Leaving the screen means pause, stop and destroy. After that the gateway's pairing_on
        // must turn false and the stop toast must show.
        controller.pause().stop().destroy()
        StandIn.waitUntil("joining stopped") { !StandIn.server!!.gateway("GW00000001")!!["pairing_on"].asBoolean }
        StandIn.waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "停止入网" }
        assertFalse(StandIn.server!!.gateway("GW00000001")!!["pairing_on"].asBoolean)
    }

    @Test
    fun aKnownDeviceThatReportsOpensItsPage() {
        DefenseBoxScreens.openSession()
        val scan = Robolectric.buildActivity(AutoScanActivity::class.java).setup().get()
        StandIn.waitUntil("joining allowed") { ShadowToast.getTextOfLatestToast() == "允许入网请求成功" }
        // the user presses the dimmer's button
        StandIn.server!!.reportDeviceState("GW00000001", "3", mapOf("dev_state" to "01"))
        StandIn.waitUntil("device page") { shadowOf(scan).peekNextStartedActivityForResult() != null }
        @Suppress("UNCHECKED_CAST")
        val devices = shadowOf(scan).nextStartedActivityForResult.intent.getSerializableExtra(DevModifyActivity.DEVICE_LIST) as ArrayList<LocalDevInfo>
        assertEquals(listOf("3"), devices.map { it.devListBean.dev_id })
    }
}
