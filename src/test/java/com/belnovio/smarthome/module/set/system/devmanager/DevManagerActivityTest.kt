package com.belnovio.smarthome.module.set.system.devmanager

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.room.ChooseRoomActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevManagerActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    private fun device(id: String): JsonObject? =
        gateway().getAsJsonArray("devices").map { it.asJsonObject }.firstOrNull { it.get("dev_id").asString == id }

    /** The manager on the tab of [room], its grid filled. */
    private fun manager(room: String): Pair<DevManagerActivity, RecyclerView> {
        val manager = open(DevManagerActivity::class.java)
        val tabs = manager.findViewById<TabLayout>(R.id.devTab)
        val grid = manager.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("rooms") { tabs.tabCount == 4 && grid.adapter!!.itemCount > 0 }
        val index = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == room }
        tabs.getTabAt(index)!!.select()
        idle()
        return manager to grid
    }

    /** The edit page of [name] as the manager's tap opens it. */
    private fun modify(manager: DevManagerActivity, grid: RecyclerView, name: String): DevModifyActivity {
        row(grid, texts(grid, R.id.vTitle).indexOf(name)).findViewById<View>(R.id.vBaseDevice).performClick()
        idle()
        val intent = started(manager, DevModifyActivity::class.java)
        val edit = open(DevModifyActivity::class.java, intent)
        StandIn.waitUntil("device shown") {
            edit.findViewById<TextView>(R.id.vDevName).text.toString() == name &&
                edit.findViewById<TextView>(R.id.vRoomName).text.isNotEmpty()
        }
        return edit
    }

    @Test
    fun listByRoomAndUpdateFirmware() {
        val (manager, grid) = manager("书房")
        assertEquals(listOf("书房百叶窗", "推窗器").sorted(), texts(grid, R.id.vTitle).sorted())
        manager.findViewById<View>(R.id.update_ota).performClick()
        // The curtains' 2.0 and the switches' 1.2 are behind the server's firmware.
        StandIn.waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.update_rcy)
        list.measure(0, 0); list.layout(0, 0, 600, 600)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun renameMoveHideAndChangeTheIconOfADevice() {
        val (manager, grid) = manager("客厅")
        val edit = modify(manager, grid, "客厅灯带")
        assertEquals("客厅", edit.findViewById<TextView>(R.id.vRoomName).text.toString())
        // Both gangs of the switch are on the strip.
        assertEquals(2, edit.findViewById<RecyclerView>(R.id.vDevList).adapter!!.itemCount)

        edit.findViewById<View>(R.id.layoutName).performClick()
        enterText(edit, " ")
        edit.findViewById<View>(R.id.vCommit).performClick()
        assertEquals(edit.getString(R.string.device_not_null), ShadowToast.getTextOfLatestToast())
        edit.findViewById<View>(R.id.layoutName).performClick()
        enterText(edit, "沙发灯")

        edit.findViewById<View>(R.id.layoutModifyRoom).performClick()
        val roomIntent = started(edit, ChooseRoomActivity::class.java)
        val picker = open(ChooseRoomActivity::class.java, roomIntent)
        val rooms = picker.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("rooms") { rooms.adapter!!.itemCount == 4 && rooms.adapter!!.getItemViewType(0) != -1 }
        clickRow(rooms, texts(rooms, R.id.vRoomtext).indexOf("书房"))
        returnResult(edit, roomIntent, picker)
        assertEquals("书房", edit.findViewById<TextView>(R.id.vRoomName).text.toString())

        edit.findViewById<View>(R.id.vConceal).performClick()
        val icons = edit.findViewById<RecyclerView>(R.id.vDevIconList)
        StandIn.waitUntil("icons") { icons.adapter!!.itemCount == 4 }
        clickRow(icons, 1)
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        val saved = device("2")!!
        assertEquals(listOf("沙发灯", "4", "1", "lamp"), listOf("dev_name", "room_id", "is_hide", "pic").map { saved.get(it).asString })
        assertEquals("客厅主灯", device("1")!!.get("dev_name").asString)
    }

    @Test
    fun securityDevicesStayShownAndOnlySomeDevicesDiagnose() {
        val (manager, grid) = manager("客厅")
        val sensor = modify(manager, grid, "入户门磁")
        sensor.findViewById<View>(R.id.vConceal).performClick()
        assertEquals(sensor.getString(R.string.security_alarm_not_hide), ShadowToast.getTextOfLatestToast())
        sensor.findViewById<View>(R.id.layout_device_diagnose).performClick()
        assertEquals(sensor.getString(R.string.device_no_diagnose), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteTheRemoteChosenOnTheStrip() {
        val (manager, grid) = manager("客厅")
        val edit = modify(manager, grid, "客厅电视")
        // The blaster's remotes share its address; choose the set-top box on the strip.
        val strip = edit.findViewById<RecyclerView>(R.id.vDevList)
        @Suppress("UNCHECKED_CAST")
        val devices = edit.devList as ArrayList<LocalDevInfo>
        clickRow(strip, devices.indexOfFirst { it.devListBean.dev_id == "30" })
        StandIn.waitUntil("box chosen") { edit.findViewById<TextView>(R.id.vDevName).text.toString() == "机顶盒" }
        edit.findViewById<View>(R.id.vDelete).performClick()
        assertEquals(edit.getString(R.string.whether_delete_device), shown<TextView>(edit, R.id.vTitle).text.toString())
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { edit.isFinishing }
        assertNull(device("30"))
        assertTrue(device("29") != null)
    }

    @Test
    fun deletingADeviceInUseAsksTheServerQuestion() {
        val (manager, grid) = manager("客厅")
        val edit = modify(manager, grid, "客厅窗帘")
        edit.findViewById<View>(R.id.vDelete).performClick()
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("asked again") {
            runCatching { shown<TextView>(edit, R.id.vTitle).text.toString() }.getOrNull() == "设备已被情景或绑定使用，是否强制删除？"
        }
        assertTrue(device("5") != null)
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { edit.isFinishing }
        assertNull(device("5"))
    }
}
