/*
 * Drives the Devices tab of MainActivity in Robolectric against the StandIn server for gateway
 * GW00000001. It checks what the tab shows for each room, what taps send to the server, and how a
 * new order is kept. Each test first calls openDeviceTab, which sets the fragment field that the
 * helpers list, names, tile and tileOn all read, so those helpers only work after that call.
 * Server state is read back through state(), which reads a device's status.dev_state. tearDown
 * hands over to DeviceScreens.close, which closes the opened screens and then calls
 * ScreenDriver.stopServer.
 */
package com.belnovio.smarthome.module.device

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.room.RoomFragment
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.drag
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The Devices tab of the main screen: rooms, tiles, all on/off, sorting and on/off devices. */
@RunWith(RobolectricTestRunner::class)
class DeviceFragmentTest {
    /**
     * Serial of the gateway whose devices the StandIn server holds; state() looks devices up under
     * it.
     */
    private val sn = "GW00000001"
    /**
     * Set by openDeviceTab; reading it before then throws, as with any unset lateinit property.
     */
    private lateinit var fragment: DeviceFragment

    @After fun tearDown() = DeviceScreens.close()

    /** The main screen on its Devices tab, the default room's devices shown. */
    private fun openDeviceTab(): Pair<MainActivity, View> {
        val main = DeviceScreens.open(MainActivity::class.java)
        // Tapping vDevice switches to the Devices tab; single() below throws unless exactly one
        // DeviceFragment is then in the fragment manager.
        main.findViewById<View>(R.id.vDevice).performClick()
        fragment = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        // Being resumed is not enough, because the list fills only when the room's devices arrive,
        // so the wait also needs a known device of the default room to be listed.
        StandIn.waitUntil("devices of the default room") {
            idle(); fragment.isResumed && names().contains("客厅主灯")
        }
        return main to fragment.view!!
    }

    private fun list() = fragment.view!!.findViewById<RecyclerView>(R.id.vDeviceList)
    private fun names() = texts(list(), R.id.vTitle)
    /**
     * Reads the bottom caption of an environment tile, such as temperature or PM, found by the
     * tile's view id.
     */
    private fun tile(id: Int) = fragment.view!!.findViewById<View>(id).findViewById<TextView>(R.id.vBottomText).text.toString()
    /**
     * Reads dev_state from the device's status object as the server holds it, such as "00" or "01"
     * in the tests below.
     */
    private fun state(devId: String) = StandIn.server!!.device(sn, devId)!!.getAsJsonObject("status").get("dev_state").asString
    /**
     * A tile counts as on when its vLineON marker is visible; a name that is not listed gives
     * index -1 to row().
     */
    private fun tileOn(name: String) = row(list(), names().indexOf(name)).findViewById<View>(R.id.vLineON).visibility == View.VISIBLE

    /**
     * Tapping vRoom shows the RoomFragment picker inside the fragment; the room row is found by
     * its text and clicked, and the picker being hidden again marks the choice as done.
     */
    private fun chooseRoom(view: View, name: String) {
        view.findViewById<View>(R.id.vRoom).performClick()
        val picker = fragment.childFragmentManager.fragments.filterIsInstance<RoomFragment>().single()
        // The picker's roomList fills after it shows, so both are awaited before its rows are
        // read.
        StandIn.waitUntil("room picker shown") { idle(); !picker.isHidden && picker.roomList.isNotEmpty() }
        val rooms = picker.view!!.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("room $name listed") { texts(rooms, R.id.vRoomtext).contains(name) }
        clickRow(rooms, texts(rooms, R.id.vRoomtext).indexOf(name))
        StandIn.waitUntil("picker closed") { idle(); picker.isHidden }
    }

    @Test
    fun listsDevicesByRoomWithTheirEnvironmentTiles() {
        val (_, view) = openDeviceTab()
        // The tab opens on 客厅, and the default room lists only its own devices.
        assertEquals("客厅", view.findViewById<TextView>(R.id.vRoomTitle).text.toString())
        // The list itself is the failure message, so a mismatch prints what was shown.
        assertTrue(names().toString(), names().containsAll(listOf("客厅主灯", "客厅灯带", "客厅窗帘", "客厅电视", "中央空调")))
        assertFalse(names().contains("床头调光灯"))
        // In 客厅 the temperature tile has a reading and the PM tile shows 未添加; after the switch to
        // 主卧 it is the other way round.
        assertEquals("26.5℃", tile(R.id.vTemp))
        assertEquals("未添加", tile(R.id.vPm))

        chooseRoom(view, "主卧")
        assertEquals("主卧", view.findViewById<TextView>(R.id.vRoomTitle).text.toString())
        StandIn.waitUntil("bedroom devices") { names().containsAll(listOf("床头调光灯", "氛围彩灯", "卧室百分比窗帘")) }
        assertFalse(names().contains("客厅主灯"))
        // the air conditioner has its own card above the grid
        assertEquals(1, view.findViewById<RecyclerView>(R.id.vBigDeviceList).adapter!!.itemCount)
        assertEquals("未添加", tile(R.id.vTemp))
        // Only the change of the PM caption is checked, not its value.
        assertTrue(tile(R.id.vPm) != "未添加")
    }

    @Test
    fun switchesADeviceAndAllOfTheRoomAndFollowsPushedStates() {
        val (_, view) = openDeviceTab()
        assertTrue(tileOn("客厅主灯"))
        // Tapping the tile of a light that is on turns it off: the server's dev_state becomes "00"
        // and the tile marker follows.
        row(list(), names().indexOf("客厅主灯")).performClick()
        StandIn.waitUntil("light off") { state("1") == "00" }
        assertFalse(tileOn("客厅主灯"))
        // a change reported by the device itself shows on its tile
        StandIn.server!!.reportDeviceState(sn, "2", mapOf("dev_state" to "01"))
        // The strip's new state comes from the server push alone, with no tap on this screen.
        StandIn.waitUntil("strip shown on") { tileOn("客厅灯带") }

        // layoutClose turns the whole room off and layoutOpen turns it on; a few devices are
        // checked as a sample on the server.
        view.findViewById<View>(R.id.layoutClose).performClick()
        StandIn.waitUntil("room off") { state("2") == "00" && state("5") == "00" }
        view.findViewById<View>(R.id.layoutOpen).performClick()
        StandIn.waitUntil("room on") { state("1") == "01" && state("2") == "01" }
        StandIn.waitUntil("tiles on") { tileOn("客厅主灯") && tileOn("客厅灯带") }

        // Once the gateway is reported offline, YaGateway.isOnline turns false, and a tap is
        // refused with the 网关不在线 toast.
        StandIn.server!!.setGatewayOnline(sn, false)
        StandIn.waitUntil("gateway offline") { !YaGateway.isOnline }
        row(list(), names().indexOf("客厅主灯")).performClick()
        assertEquals("网关不在线", ShadowToast.getTextOfLatestToast())
        // Device 1 stays at "01" because the refused tap sent nothing.
        assertEquals("01", state("1"))
    }

    @Test
    fun reordersDevicesByDragging() {
        val (_, view) = openDeviceTab()
        val sort = view.findViewById<TextView>(R.id.vSort)
        val before = names()
        // The first tap enters sort mode, labels the button 完成 and hides the all on/off bar; the
        // second tap leaves the mode and shows the bar again.
        sort.performClick()
        assertEquals("完成", sort.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.vAllOpenClose).visibility)
        drag(list(), 0, 1)
        sort.performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.vAllOpenClose).visibility)
        // The first two names are swapped and the rest unchanged; for example, [A, B, C] becomes
        // [B, A, C].
        val after = listOf(before[1], before[0]) + before.drop(2)
        assertEquals(after, names())
        // the order is kept for the room
        val ids = UserHomeCache.devSortList!!
        // sortDeviceList under key "1" holds the default room's devices in their new order.
        val room = fragment.sortDeviceList["1"]!!.map { it.devListBean.dev_name }
        assertEquals(after, room)
        // Only the relative order of the two swapped devices is checked in the cached id list.
        assertTrue(ids.indexOf(fragment.sortDeviceList["1"]!![0].devListBean.dev_id) < ids.indexOf(fragment.sortDeviceList["1"]!![1].devListBean.dev_id))
    }
}
