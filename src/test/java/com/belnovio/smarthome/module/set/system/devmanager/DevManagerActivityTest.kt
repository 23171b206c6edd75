/*
 * Covers the device manager: listing devices by room tab, firmware updates, and the per-device
 * edit page with its rename, room move, hiding, icon, delete, diagnosis and dimmer calibration. It
 * also covers a choose-a-device mode that returns its pick as a result. The helpers chain the
 * screens: manager() opens the list on one room's tab, modify() taps a device and opens
 * DevModifyActivity with the intent the manager started, and offered() opens the update dialog and
 * reads its groups. Robolectric only records started activities, so each next screen is opened by
 * hand from started(), and results go back through returnResult. Outcomes are checked in the
 * gateway JSON through device().
 */
package com.belnovio.smarthome.module.set.system.devmanager

import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.room.ChooseRoomActivity
import com.belnovio.smarthome.module.set.system.room.TemplateRoomActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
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
import com.belnovio.smarthome.support.rowTexts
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
import org.robolectric.RuntimeEnvironment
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

    /**
     * Looks a device up by dev_id in the gateway's devices array. Null means the device no longer
     * exists, which the delete tests rely on.
     */
    private fun device(id: String): JsonObject? =
        gateway().getAsJsonArray("devices").map { it.asJsonObject }.firstOrNull { it.get("dev_id").asString == id }

    /** The manager on the tab of [room], its grid filled. */
    private fun manager(room: String): Pair<DevManagerActivity, RecyclerView> {
        val manager = open(DevManagerActivity::class.java)
        val tabs = manager.findViewById<TabLayout>(R.id.devTab)
        val grid = manager.findViewById<RecyclerView>(R.id.vRoomList)
        // Four tabs and at least one grid row are required before a tab is chosen; first() throws
        // if no tab carries the room's name.
        StandIn.waitUntil("rooms") { tabs.tabCount == 4 && grid.adapter!!.itemCount > 0 }
        val index = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == room }
        tabs.getTabAt(index)!!.select()
        // idle() lets the tab switch refill the grid before the caller reads it.
        idle()
        return manager to grid
    }

    /** The edit page of [name] as the manager's tap opens it. */
    private fun modify(manager: DevManagerActivity, grid: RecyclerView, name: String): DevModifyActivity {
        row(grid, texts(grid, R.id.vTitle).indexOf(name)).findViewById<View>(R.id.vBaseDevice).performClick()
        idle()
        // The tap only records the start. The edit screen is opened here with that same intent, so
        // it receives the device the manager passed.
        val intent = started(manager, DevModifyActivity::class.java)
        val edit = open(DevModifyActivity::class.java, intent)
        // Waits for both the device name and a non-empty room, so callers can assert on either
        // field.
        StandIn.waitUntil("device shown") {
            edit.findViewById<TextView>(R.id.vDevName).text.toString() == name &&
                edit.findViewById<TextView>(R.id.vRoomName).text.isNotEmpty()
        }
        return edit
    }

    /** The firmware groups the update dialog offers, as "name (devices)". */
    private fun offered(manager: DevManagerActivity): Set<String> {
        manager.findViewById<View>(R.id.update_ota).performClick()
        StandIn.waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.update_rcy)
        // The dialog's list is measured and laid out at 600 by 600 by hand, so its rows exist
        // before texts() reads them.
        list.measure(0, 0); list.layout(0, 0, 600, 600)
        return texts(list, R.id.vOtaItem).toSet()
    }

    @Test
    fun listByRoomAndUpdateFirmware() {
        val (manager, grid) = manager("书房")
        assertEquals(listOf("书房百叶窗", "推窗器").sorted(), texts(grid, R.id.vTitle).sorted())
        // Three switches run 1.2 of the server's 1.3, two curtains 2.0 of 2.1.
        assertEquals(setOf("Zigbee开关 (3)", "Zigbee窗帘 (2)"), offered(manager))
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.update_rcy)
        // Picking the switch group and confirming sends its update. This wait is given 30000 as
        // its limit and ends once device 1's ota_ver in the manager's devMapList reads 1.3.
        row(list, texts(list, R.id.vOtaItem).indexOf("Zigbee开关 (3)")).performClick()
        dialog.findViewById<View>(R.id.update_click).performClick()
        StandIn.waitUntil("switches updated", 30000) {
            manager.devMapList!!["1"]!!.first { it.devListBean.dev_id == "1" }.devListBean.ota_ver == "1.3"
        }
        // Only the curtains are left to update.
        assertEquals(setOf("zb_switch (0)", "Zigbee窗帘 (2)"), offered(manager))
    }

    @Test
    fun renameMoveHideAndChangeTheIconOfADevice() {
        val (manager, grid) = manager("客厅")
        val edit = modify(manager, grid, "客厅灯带")
        // The edit page opens on the device's current room.
        assertEquals("客厅", edit.findViewById<TextView>(R.id.vRoomName).text.toString())
        // Both gangs of the switch are on the strip.
        assertEquals(2, edit.findViewById<RecyclerView>(R.id.vDevList).adapter!!.itemCount)

        edit.findViewById<View>(R.id.layoutName).performClick()
        // A blank name is refused on commit with device_not_null, so the name is entered again
        // before the test goes on.
        enterText(edit, " ")
        edit.findViewById<View>(R.id.vCommit).performClick()
        assertEquals(edit.getString(R.string.device_not_null), ShadowToast.getTextOfLatestToast())
        edit.findViewById<View>(R.id.layoutName).performClick()
        enterText(edit, "沙发灯")

        edit.findViewById<View>(R.id.layoutModifyRoom).performClick()
        // The room picker is opened from the intent the edit page started, so returnResult can
        // later deliver the result to that same request.
        val roomIntent = started(edit, ChooseRoomActivity::class.java)
        val picker = open(ChooseRoomActivity::class.java, roomIntent)
        val rooms = picker.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("rooms") { rooms.adapter!!.itemCount == 4 && rooms.adapter!!.getItemViewType(0) != -1 }
        // The picker's + leads to adding rooms from templates.
        picker.findViewById<View>(R.id.vAddRoomChoose).performClick()
        // The + opens a popup window, and its quick-add entry must start TemplateRoomActivity,
        // which started() looks up.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.vQuickAdd).performClick()
        started(picker, TemplateRoomActivity::class.java)
        clickRow(rooms, texts(rooms, R.id.vRoomtext).indexOf("书房"))
        // Choosing 书房 finishes the picker, and returnResult hands its result to the edit page,
        // whose room label then updates.
        returnResult(edit, roomIntent, picker)
        assertEquals("书房", edit.findViewById<TextView>(R.id.vRoomName).text.toString())

        edit.findViewById<View>(R.id.vConceal).performClick()
        val icons = edit.findViewById<RecyclerView>(R.id.vDevIconList)
        // Hiding the device brings up the icon list, and four icons must load before one is
        // picked.
        StandIn.waitUntil("icons") { icons.adapter!!.itemCount == 4 }
        clickRow(icons, 1)
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        val saved = device("2")!!
        // Icon row 1 is saved as pic "lamp". The device also gets the new name, room_id "4" and
        // is_hide "1".
        assertEquals(listOf("沙发灯", "4", "1", "lamp"), listOf("dev_name", "room_id", "is_hide", "pic").map { saved.get(it).asString })
        // Device 1 shares the switch with device 2 but keeps its name, which shows that only the
        // chosen device was changed.
        assertEquals("客厅主灯", device("1")!!.get("dev_name").asString)
    }

    @Test
    fun securityDevicesStayShownAndOnlySomeDevicesDiagnose() {
        val (manager, grid) = manager("客厅")
        val sensor = modify(manager, grid, "入户门磁")
        // A security sensor can be neither hidden nor diagnosed, and each attempt ends in its own
        // toast.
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
        val devices = edit.devList
        // The test relies on the strip's rows being in edit.devList order, so the row for dev_id
        // 30 is found by its index there.
        clickRow(strip, devices.indexOfFirst { it.devListBean.dev_id == "30" })
        // The page switches to the chosen remote, so the delete below targets 30 while 29 stays.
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
        // The first OK makes the server answer with a force-delete question. runCatching yields
        // null while the shown() lookup fails, so the wait keeps polling until that dialog is up.
        StandIn.waitUntil("asked again") {
            runCatching { shown<TextView>(edit, R.id.vTitle).text.toString() }.getOrNull() == "设备已被情景或绑定使用，是否强制删除？"
        }
        // Nothing is deleted until the second question is confirmed.
        assertTrue(device("5") != null)
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { edit.isFinishing }
        assertNull(device("5"))
    }

    @Test
    fun diagnoseAndCalibrateADimmer() {
        val (manager, grid) = manager("主卧")
        val edit = modify(manager, grid, "床头调光灯")
        // A dimmer can be diagnosed: the gateway's reading comes back in the dialog.
        edit.findViewById<View>(R.id.layout_device_diagnose).performClick()
        // Either diagnosis result counts; the test checks only that one of the two texts reaches
        // device_state.
        val results = setOf(edit.getString(R.string.device_diagnose_success), edit.getString(R.string.device_diagnose_error))
        StandIn.waitUntil("diagnosed") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.device_state)?.text?.toString() in results
        }
        ShadowDialog.getLatestDialog().dismiss()

        // A long press on the strip's first device opens the seek dialog used for calibration.
        row(edit.findViewById(R.id.vDevList), 0).performLongClick()
        idle()
        val seek = shown<SeekBar>(edit, R.id.vSeekBar)
        val slider = shadowOf(seek).onSeekBarChangeListener
        // Acts as a drag by calling the captured listener's start, setting the progress, then
        // calling stop, so the activity handles the released value.
        fun slide(to: Int) {
            slider.onStartTrackingTouch(seek)
            seek.progress = to
            slider.onStopTrackingTouch(seek)
        }
        // Nothing before the reset.
        slide(30)
        // Before a reset, any slide is refused and the bar is put back to 0; the right button is
        // refused as well.
        assertEquals(edit.getString(R.string.reset_seek_string), ShadowToast.getTextOfLatestToast())
        assertEquals(0, seek.progress)
        shown<View>(edit, R.id.right_btn).performClick()
        assertEquals(edit.getString(R.string.seek_parameter_range), ShadowToast.getTextOfLatestToast())
        shown<View>(edit, R.id.left_btn).performClick()
        assertEquals(edit.getString(R.string.reset_string_success), ShadowToast.getTextOfLatestToast())
        // The reset shows in the gateway as dev_state "eeee".
        StandIn.waitUntil("reset sent") { device("3")!!.getAsJsonObject("status").get("dev_state").asString == "eeee" }
        // At most half.
        slide(60)
        // A value of 60 is over half, so it is refused and the bar returns to 0. A value of 30 is
        // accepted and sent, which moves dev_state away from "eeee".
        assertEquals(edit.getString(R.string.parameter_range), ShadowToast.getTextOfLatestToast())
        assertEquals(0, seek.progress)
        slide(30)
        StandIn.waitUntil("level sent") { device("3")!!.getAsJsonObject("status").get("dev_state").asString != "eeee" }
        shown<View>(edit, R.id.right_btn).performClick()
        // Calibrating once a level is set succeeds and leaves dev_state at "ffff".
        assertEquals(edit.getString(R.string.calibration_string_success), ShadowToast.getTextOfLatestToast())
        StandIn.waitUntil("calibrated") { device("3")!!.getAsJsonObject("status").get("dev_state").asString == "ffff" }
    }

    @Test
    fun chooseADeviceForAnotherScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DevManagerActivity::class.java)
            .putExtra(DevManagerActivity.ACTIVITY_TYPE, DevManagerActivity.ACTIVITY_TYPE_CHOOSE_DEV)
        // Changes the gateway before the screen opens: device 2 is hidden, and dev_ver is set to
        // 50 in the same edit.
        editGateway { gateway ->
            gateway.addProperty("dev_ver", "50")
            gateway.getAsJsonArray("devices").map { it.asJsonObject }.first { it.get("dev_id").asString == "2" }.addProperty("is_hide", "1")
        }
        val chooser = open(DevManagerActivity::class.java, intent)
        val grid = chooser.findViewById<RecyclerView>(R.id.vRoomList)
        // Polls with rowTexts until the main light appears in the grid.
        StandIn.waitUntil("devices") { "客厅主灯" in rowTexts(grid, R.id.vTitle) }
        assertEquals(chooser.getString(R.string.person_set_two_title_device_list), chooser.findViewById<TextView>(R.id.vTitle).text.toString())
        // Hidden devices and music players are not offered.
        val names = texts(grid, R.id.vTitle)
        // The name list serves as the assertion message, so a failure shows which names were
        // offered.
        assertEquals(names.toString(), listOf(true, false, false), listOf("客厅主灯", "客厅灯带", "背景音乐").map { it in names })
        row(grid, names.indexOf("客厅主灯")).findViewById<View>(R.id.vBaseDevice).performClick()
        StandIn.waitUntil("chosen") { chooser.isFinishing }
        // Choosing a device finishes the chooser with RESULT_CODE_CHOOSE_DEV and puts the picked
        // LocalDevInfo in INTENT_DEVICE, here dev_id 1.
        assertEquals(DevManagerActivity.RESULT_CODE_CHOOSE_DEV, shadowOf(chooser).resultCode)
        val chosen = shadowOf(chooser).resultIntent.getSerializableExtra(DevManagerActivity.INTENT_DEVICE) as LocalDevInfo
        assertEquals("1", chosen.devListBean.dev_id)
    }
}
