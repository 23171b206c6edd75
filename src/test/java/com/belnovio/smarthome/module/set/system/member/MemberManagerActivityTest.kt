/*
 * Exercises the member-management screens under Robolectric. Each test starts StandIn, logs in,
 * opens MemberManagerActivity and waits for its three-row list. Taps then lead into
 * MemberSetAcitivty and the room, device and scene permission screens. Every change is checked
 * twice: in what the screen shows, and in the gateway() JSON, where level() and blackList() look
 * up member U1002. tearDown stops the server after every test, including failed ones, because
 * JUnit runs @After regardless of the outcome.
 */
package com.belnovio.smarthome.module.set.system.member

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.member.permission.device.DevPermissionActivity
import com.belnovio.smarthome.module.set.system.member.permission.room.RoomPermissionActivity
import com.belnovio.smarthome.module.set.system.member.permission.scene.ScenePermissionActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class MemberManagerActivityTest {

    @After
    fun tearDown() {
        // Runs after each test method whether it passed or threw, so no test leaves the server
        // running for the next.
        stopServer()
    }

    /**
     * Waits for two things before returning: exactly three items in the adapter, and a view type
     * other than -1 at position 0. Rows are therefore read only once both hold. The activity is
     * returned alongside the list because follow() needs it as the screen that started the next
     * one.
     */
    private fun members(): Pair<MemberManagerActivity, RecyclerView> {
        // open() gives back the created activity; the list inside it is filled asynchronously,
        // hence the wait below.
        val manager = open(MemberManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.vMemberList)
        StandIn.waitUntil("members") { list.adapter!!.itemCount == 3 && list.adapter!!.getItemViewType(0) != -1 }
        return manager to list
    }

    /**
     * Finds the entry in gateway()'s members array whose union_id is U1002 and returns its level
     * as a string. It returns null when no such entry exists, which is how the removal at the end
     * of the first test is confirmed.
     */
    private fun level() = gateway().getAsJsonArray("members").map { it.asJsonObject }
        .firstOrNull { it.get("union_id").asString == "U1002" }?.get("level")?.asString

    /**
     * Reads black_lists.U1002 and maps the array under key to strings. If the U1002 entry or the
     * key is absent, the cast or the map throws instead of yielding an empty list.
     */
    private fun blackList(key: String): List<String> =
        (gateway().getAsJsonObject("black_lists").get("U1002") as JsonObject).getAsJsonArray(key).map { it.asString }

    /** Bob's settings page, opened from the member list by the manager Alice. */
    private fun bob(): MemberSetAcitivty {
        // The same start, login and list sequence the first test runs inline. Row 1 is Bob, as the
        // name assertion in that test shows.
        StandIn.start()
        StandIn.login()
        val (manager, list) = members()
        clickRow(list, 1)
        return follow(manager, MemberSetAcitivty::class.java)
    }

    @Test
    fun listChangeALevelAndRemoveAMember() {
        StandIn.start()
        StandIn.login()
        val (manager, list) = members()
        // Names come back in server order, and row positions 0 to 2 are relied on by every later
        // clickRow call.
        assertEquals(listOf("Alice", "Bob", "Carol"), texts(list, R.id.vName))
        // Level labels are resolved through the activity's resources, so the expectation follows
        // the same string table the rows use: Alice level_1, Bob level_3, Carol level_4.
        assertEquals(listOf(R.string.member_manager_level_1, R.string.member_manager_level_3, R.string.member_manager_level_4)
            .map { manager.getString(it) }, texts(list, R.id.vLevel))
        // A temporary member shows when the access ends.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { clickRowView(list, it).findViewById<View>(R.id.layoutTime).visibility })
        // The expected text is built with SimpleDateFormat in the JVM's default time zone. Only
        // the pattern is fixed; the clock text shifts with the zone the tests run in.
        assertEquals("到期时间:" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(1700200000000L), texts(list, R.id.vTime)[2])

        clickRow(list, 1)
        val set = follow(manager, MemberSetAcitivty::class.java)
        val levelName = set.findViewById<TextView>(R.id.vLevelName)
        assertEquals(set.getString(R.string.member_manager_level_3), levelName.text.toString())
        // vModifyPermission shows vHideLayout, which holds the level choices and the vDelete
        // button used later.
        set.findViewById<View>(R.id.vModifyPermission).performClick()
        assertEquals(View.VISIBLE, set.findViewById<View>(R.id.vHideLayout).visibility)
        set.findViewById<View>(R.id.vLevelTwo).performClick()
        // The label changes only after the request completes, so this waits on the label instead
        // of asserting right after the click.
        StandIn.waitUntil("level set") { levelName.text.toString() == set.getString(R.string.member_manager_level_2) }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        // The stored level for the level_2 choice is the string "2", not a number.
        assertEquals("2", level())
        // Handing over the manager level asks first; cancelling keeps the level.
        set.findViewById<View>(R.id.vLevelOne).performClick()
        // shown() finds the view by id in the dialog on screen; vTitle here belongs to the
        // confirmation dialog, not the page.
        assertEquals("将会把自身管理员权限给予该用户", shown<TextView>(set, R.id.vTitle).text.toString())
        shown<View>(set, R.id.vCancel).performClick()
        // Still "2" after cancelling, so no request was sent for level one.
        assertEquals("2", level())
        // waitDialogsClosed is a DefenseBoxScreens extension applied to the activity through
        // with(). It runs before the removal dialog is opened and looked up by the same vTitle id.
        with(DefenseBoxScreens) { set.waitDialogsClosed() }
        // Removal asks too, then the page closes.
        set.findViewById<View>(R.id.vHideLayout).findViewById<View>(R.id.vDelete).performClick()
        assertEquals("是否移除成员", shown<TextView>(set, R.id.vTitle).text.toString())
        shown<View>(set, R.id.vOK).performClick()
        // The page finishes only once removal succeeds; level() then returns null because U1002 is
        // gone from members.
        StandIn.waitUntil("removed") { set.isFinishing }
        assertNull(level())
    }

    @Test
    fun onlyTheManagerOpensAMember() {
        StandIn.start()
        // Logs in with a different account; from this account, row 2 is drawn disabled at 0.7
        // alpha.
        StandIn.login("13800000001", "home5678")
        val (manager, list) = members()
        val row = clickRowView(list, 2)
        assertFalse(row.isEnabled)
        assertEquals(0.7f, row.alpha)
        // performClick calls the click listener even on a disabled view. A null
        // nextStartedActivity therefore shows the handler itself refused to open the member.
        row.performClick()
        assertNull(shadowOf(manager).nextStartedActivity)
    }

    @Test
    fun shieldRoomsDevicesAndScenesOfAMember() {
        // Each section below opens a permission screen from Bob's page, changes it, commits, and
        // waits for that screen to finish before opening the next.
        val set = bob()
        // Rooms: 书房 is shielded; add 客厅 and take 书房 out.
        set.findViewById<View>(R.id.vRoomPermission).performClick()
        val rooms = follow(set, RoomPermissionActivity::class.java)
        val added = rooms.findViewById<RecyclerView>(R.id.vAddedRoomList)
        val all = rooms.findViewById<RecyclerView>(R.id.vNotAddedRoomList)
        // The full list holds four rooms; waiting on it also means the added list has had time to
        // show its one row.
        StandIn.waitUntil("rooms") { all.adapter!!.itemCount == 4 && all.adapter!!.getItemViewType(0) != -1 }
        assertEquals(listOf("书房"), texts(added, R.id.vRoomtext))
        // The row is chosen by text, not position; R.id.layoutChose makes clickRow tap that child
        // of the row.
        clickRow(all, texts(all, R.id.vRoomtext).indexOf("客厅"), R.id.layoutChose)
        StandIn.waitUntil("room added") { rowTexts(added, R.id.vRoomtext) == listOf("书房", "客厅") }
        // Position 0 of the added list is 书房 at this point, since 客厅 was appended after it.
        clickRow(added, 0, R.id.layoutChose)
        StandIn.waitUntil("room taken out") { rowTexts(added, R.id.vRoomtext) == listOf("客厅") }
        rooms.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("rooms sent") { rooms.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        // After the upload the stored room_list holds a single id, so taking 书房 out removed its id
        // rather than leaving it alongside.
        assertEquals(listOf("1"), blackList("room_list"))

        // Devices: the camera stays shielded; the first room's main light joins it.
        set.findViewById<View>(R.id.vDevPermission).performClick()
        val devices = follow(set, DevPermissionActivity::class.java)
        val shielded = devices.findViewById<RecyclerView>(R.id.vAddedList)
        val roomDevices = devices.findViewById<RecyclerView>(R.id.vDevList)
        // Waits on both lists, so the index lookup below runs against loaded rows and the camera
        // is known to be shielded already.
        StandIn.waitUntil("devices") { roomDevices.adapter!!.itemCount > 1 && rowTexts(shielded, R.id.vTitle) == listOf("门口摄像头") }
        clickRow(roomDevices, texts(roomDevices, R.id.vTitle).indexOf("客厅主灯"), R.id.vOperate)
        StandIn.waitUntil("device added") { rowTexts(shielded, R.id.vTitle) == listOf("门口摄像头", "客厅主灯") }
        devices.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("devices sent") { devices.isFinishing }
        // The existing shielded id stays first and the new light's id is appended after it.
        assertEquals(listOf("39", "1"), blackList("dev_list"))

        // Scenes: none shielded yet; shield 离家.
        set.findViewById<View>(R.id.vScenePermission).performClick()
        val scenes = follow(set, ScenePermissionActivity::class.java)
        val shieldedScenes = scenes.findViewById<RecyclerView>(R.id.vAddedSceneList)
        val allScenes = scenes.findViewById<RecyclerView>(R.id.vNotAddedSceneList)
        // Three scenes in all, none shielded yet, so the added list starts empty.
        StandIn.waitUntil("scenes") { allScenes.adapter!!.itemCount == 3 && allScenes.adapter!!.getItemViewType(0) != -1 }
        clickRow(allScenes, texts(allScenes, R.id.vText).indexOf("离家"), R.id.vAddOrSub)
        StandIn.waitUntil("scene added") { rowTexts(shieldedScenes, R.id.vText) == listOf("离家") }
        scenes.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("scenes sent") { scenes.isFinishing }
        // The key is scen_list, spelled as the gateway stores it.
        assertEquals(listOf("2"), blackList("scen_list"))
        // Neither the device nor the scene commit touched the room shielding set earlier.
        assertTrue(blackList("room_list") == listOf("1"))
    }

    @Test
    fun committingDevicesBeforeTheyLoadKeepsTheMembersShielding() {
        val set = bob()
        // Bob's camera is shielded; commit is tapped before the stand-in has answered (it answers after a delay).
        fun openDevices(): Pair<DevPermissionActivity, RecyclerView> {
            set.findViewById<View>(R.id.vDevPermission).performClick()
            val devices = follow(set, DevPermissionActivity::class.java)
            return devices to devices.findViewById(R.id.vDevList)
        }
        val (devices, roomDevices) = openDevices()
        // Commit is tapped immediately after opening, before the list below has any rows.
        devices.findViewById<View>(R.id.vCommit).performClick()
        // Only after the early commit does the test let the device list load.
        StandIn.waitUntil("devices") { roomDevices.adapter!!.itemCount > 1 }
        // Opened again, the screen asks the stand-in after any upload of that tap.
        val (_, again) = openDevices()
        StandIn.waitUntil("devices again") { again.adapter!!.itemCount > 1 }
        // The stored list still holds only the camera's id: the early commit did not overwrite it
        // with an empty or partial list.
        assertEquals(listOf("39"), blackList("dev_list"))
        // The first device screen stays open after that commit.
        assertFalse(devices.isFinishing)
    }

    /**
     * Wraps ScreenDriver.row, called by its full name because it isn't imported. Despite the name,
     * it only returns the row view and clicks nothing.
     */
    private fun clickRowView(list: RecyclerView, position: Int) =
        com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row(list, position)
}
