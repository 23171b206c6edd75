/*
 * Drives the signal screen against a gateway whose devices carry edited signal readings. It checks
 * the per-room lists, the signal and battery icons, and the dialog that lists a switch's gangs.
 * Each test starts the StandIn server and logs in first, and stopServer runs after it. The gateway
 * is edited before the screen opens, so the first load already carries the readings.
 */
package com.belnovio.smarthome.module.set.system.signal

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.views
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignalManagerActivityTest {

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
     * Reads which drawable resource the ImageView under id was built from, through Robolectric's
     * shadow, so icons are compared by resource id.
     */
    private fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun signalOfTheDevicesByRoom() {
        // Signals as two hex bytes: the main switch at 0x3C/0x50, the kitchen socket at 0xC8/0xD2.
        editGateway { gateway ->
            gateway.getAsJsonArray("devices").map { it.asJsonObject }.forEach {
                // Only devices 1 and 9 get a signal property; every other device, the door sensor
                // among them, keeps what the gateway data already had.
                when (it.get("dev_id").asString) {
                    "1" -> it.addProperty("signal", "3C50")
                    "9" -> it.addProperty("signal", "C8D2")
                }
            }
        }
        val screen = open(SignalManagerActivity::class.java)
        val rooms = screen.findViewById<RecyclerView>(R.id.vList)
        // The outer list has one row per room, so waiting for 4 rows means the rooms have loaded
        // before their nested device lists are read.
        StandIn.waitUntil("rooms") { rooms.adapter!!.itemCount == 4 }
        assertEquals(listOf("客厅", "主卧", "厨房", "书房"), texts(rooms, R.id.vRoomName))
        val living = row(rooms, 0).findViewById<RecyclerView>(R.id.vSignalList)
        val kitchen = row(rooms, 2).findViewById<RecyclerView>(R.id.vSignalList)
        // Devices are found by name rather than position, so the order of devices inside a room
        // does not affect the checks.
        val switch = row(living, texts(living, R.id.vName).indexOf("客厅主灯"))
        assertEquals(R.drawable.signal_stubborn_secondary, icon(switch, R.id.vSignal))
        val socket = row(kitchen, texts(kitchen, R.id.vName).indexOf("厨房86插座"))
        assertEquals(R.drawable.signal_stubborn_five_levels, icon(socket, R.id.vSignal))
        // A reading the app can't read shows no bars.
        val door = row(living, texts(living, R.id.vName).indexOf("入户门磁"))
        assertEquals(View.GONE, door.findViewById<View>(R.id.vSignal).visibility)

        // A battery level reported by the door sensor shows its icon.
        StandIn.server!!.reportDeviceState("GW00000001", "14", mapOf("dev_state" to "01", "power_level" to "3"))
        // The room and device rows are looked up again on every poll, because the lists may be
        // rebuilt when the reported state arrives. Any exception during that lookup counts as not
        // yet rather than failing the test.
        StandIn.waitUntil("battery") {
            runCatching {
                val list = row(rooms, 0).findViewById<RecyclerView>(R.id.vSignalList)
                val now = row(list, texts(list, R.id.vName).indexOf("入户门磁"))
                now.findViewById<View>(R.id.vPower).visibility == View.VISIBLE && icon(now, R.id.vPower) == R.drawable.icon_power_3
            }.getOrDefault(false)
        }

        // The switch's two gangs in their room.
        val lights = row(rooms, 0).findViewById<RecyclerView>(R.id.vSignalList)
        row(lights, texts(lights, R.id.vName).indexOf("客厅主灯")).performClick()
        idle()
        // idle() lets the dialog opened by the click appear. Its list is then taken as the last
        // shown view with id vDevList anywhere in the window's view tree.
        val dialogList = views(screen.window.decorView).filter { it.id == R.id.vDevList && it.isShown }.last() as RecyclerView
        StandIn.waitUntil("gangs") { dialogList.adapter!!.itemCount == 2 }
        // Both gangs of the switch are listed, each with the room of the switch.
        assertEquals(listOf("客厅主灯", "客厅灯带"), texts(dialogList, R.id.vDevName))
        assertEquals(listOf("客厅", "客厅"), texts(dialogList, R.id.vRoomName))
    }
}
