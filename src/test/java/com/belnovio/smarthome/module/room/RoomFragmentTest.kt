/*
 * Drives the main screen's device tab under Robolectric to check that the room panel
 * (RoomFragment) lists the floors from the cached CloudRoom, shows only the rooms of the chosen
 * floor, and switches the current room. The cache is seeded after the StandIn login and before
 * MainActivity is built. The device tab is opened only after identification has finished, and the
 * panel is opened through the device page's own vRoom button.
 */
package com.belnovio.smarthome.module.room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.module.set.character.room.CloudRoom
import com.belnovio.smarthome.module.set.character.room.RoomInfoBean
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.views
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomFragmentTest {

    /**
     * Runs after each test, so the StandIn session that the test started does not carry over into
     * the next one.
     */
    @After
    fun tearDown() = StandIn.stop()

    @Test
    fun theRoomPanelFiltersByFloorAndSwitchesTheRoom() {
        StandIn.start()
        StandIn.login()
        // The floors as the room individuality page keeps them.
        CloudRoomCache.save(MyUser.getUid(), "GW00000001", CloudRoom(mutableMapOf(
            "1" to RoomInfoBean("1", 1, "1F"), "2" to RoomInfoBean("2", 0, "2F"),
            "3" to RoomInfoBean("3", 0, "1F"), "4" to RoomInfoBean("4", 0, "2F")), arrayListOf("1F", "2F")))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The device tab is clicked only once both identify flags are set and UserHomeCache holds
        // gateway info, waiting up to the given 60000.
        StandIn.waitUntil("identify and gateway", 60000) {
            App.identifyIsOk && App.identifyWifiIsOk && UserHomeCache.gatewayInfo != null
        }
        main.findViewById<View>(R.id.vDevice).performClick()
        idle()
        val devices = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        val panel = devices.childFragmentManager.fragments.filterIsInstance<RoomFragment>().single()
        val rooms = panel.view!!.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("rooms") { panel.roomList.size == 4 }
        // The device page's view tree holds more than one vRoom view. The button that opens the
        // panel is the one that is not inside the panel's own view.
        val roomButton = views(devices.view!!).first { it.id == R.id.vRoom && !views(panel.view!!).contains(it) }
        roomButton.performClick()
        idle()
        assertTrue(!panel.isHidden)
        val floors = panel.view!!.findViewById<RecyclerView>(R.id.vTowerList)
        assertEquals(listOf("1F", "2F"), texts(floors, R.id.vTower))
        // Rooms 1 and 3 carry floor 1F, so the first floor shows two rows. The room names are not
        // in the cached beans, which hold only id, flag and floor.
        StandIn.waitUntil("first floor") { rowTexts(rooms, R.id.vRoomtext) == listOf("客厅", "厨房") }
        // Row 1 is 2F, so after this click only rooms 2 and 4 remain in the list.
        clickRow(floors, 1, R.id.vTowerCard)
        assertEquals(listOf("主卧", "书房"), texts(rooms, R.id.vRoomtext))

        // Tapping the second room of 2F switches the room, hides the panel and puts that room's
        // name in the device page's title.
        clickRow(rooms, 1)
        StandIn.waitUntil("room switched") { panel.isHidden }
        assertEquals("书房", devices.view!!.findViewById<TextView>(R.id.vRoomTitle).text.toString())
    }
}
