/*
 * Operates each device kind from its tile on the Devices tab of MainActivity and waits for the
 * StandIn server's dev_state (or timers) for gateway GW00000001 to change. openRoom opens the tab
 * and chooses a room in the RoomFragment picker. Tiles are then found by their vTitle text. Taps,
 * long presses and the shown dialog's controls drive the device, and idle() flushes pending work
 * while polling. Every expected state string below is the exact value the server holds after the
 * action.
 */
package com.belnovio.smarthome.module.device

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.room.RoomFragment
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The control of each kind of device from its tile on the Devices tab: taps, long presses and their dialogs. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlsTest {
    /**
     * Serial of the gateway every server lookup uses.
     */
    private val sn = "GW00000001"
    private lateinit var main: MainActivity
    private lateinit var fragment: DeviceFragment

    @After fun tearDown() = DeviceScreens.close()

    /** The Devices tab showing [room]. */
    private fun openRoom(room: String) {
        main = DeviceScreens.open(MainActivity::class.java)
        main.findViewById<View>(R.id.vDevice).performClick()
        fragment = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        // idle() runs inside the wait so queued UI work completes between checks.
        StandIn.waitUntil("devices shown") { idle(); fragment.isResumed && fragment.roomDevList.isNotEmpty() }
        chooseRoom(room)
    }

    private fun chooseRoom(room: String) {
        // The picker is a child fragment of DeviceFragment, opened by the room button.
        fragment.view!!.findViewById<View>(R.id.vRoom).performClick()
        val picker = fragment.childFragmentManager.fragments.filterIsInstance<RoomFragment>().single()
        val rooms = picker.view!!.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("room $room listed") { texts(rooms, R.id.vRoomtext).contains(room) }
        clickRow(rooms, texts(rooms, R.id.vRoomtext).indexOf(room))
        // Waits for the fragment's currentRoom to change as well as for tiles to appear, since
        // tiles from the previous room would otherwise pass.
        StandIn.waitUntil("room $room shown") { names().isNotEmpty() && fragment.currentRoom?.room_name == room }
    }

    private fun list() = fragment.view!!.findViewById<RecyclerView>(R.id.vDeviceList)
    private fun names() = texts(list(), R.id.vTitle)
    /**
     * A missing name gives index -1, which row then receives.
     */
    private fun tile(name: String) = row(list(), names().indexOf(name))
    private fun percentage(name: String) = tile(name).findViewById<TextView>(R.id.vPercentage).text.toString()
    /**
     * A device without dev_state reads as "", not null, so string checks never fail with a null
     * error.
     */
    private fun state(devId: String) = StandIn.server!!.device(sn, devId)!!.getAsJsonObject("status").get("dev_state")?.asString ?: ""
    private fun waitState(devId: String, value: String) = try {
        StandIn.waitUntil("device $devId at $value") { state(devId) == value }
    } catch (e: AssertionError) {
        // Replaces the timeout error with one that reports the state actually reached.
        throw AssertionError("device $devId at ${state(devId)}, not $value")
    }

    /** Moves the shown seek bar to [progress] as a finger would and lets go. */
    private fun slide(progress: Int) {
        val bar = shown<SeekBar>(main, R.id.vSeekBar)
        // The listener is called directly because setting progress alone does not report start or
        // stop of tracking, and the release is what these tests then wait on.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onStopTrackingTouch(bar)
        idle()
    }

    @Test
    fun dimsALight() {
        openRoom("主卧")
        tile("床头调光灯").performClick()
        // A tap on the lit dimmer switches it off.
        waitState("3", "00")
        tile("床头调光灯").performLongClick()
        slide(40)
        waitState("3", "66")
        // The longer 30000 timeout gives the tile more time to show the new percentage.
        StandIn.waitUntil("tile shows it", 30000) { idle(); percentage("床头调光灯") == "40%" }
    }

    @Test
    fun setsAnRgbLightsColourAndBrightness() {
        openRoom("主卧")
        tile("氛围彩灯").performLongClick()
        // The first colour button is expected to send red.
        shown<View>(main, R.id.rgbFirst).performClick()
        StandIn.waitUntil("red") { state("4").startsWith("FF0000", ignoreCase = true) }
        slide(100)
        waitState("4", "FF0000ff")
        tile("氛围彩灯").performClick()
        // A tap switches the light off, which ends its state in "00" and leaves the colour part as
        // it was.
        StandIn.waitUntil("off") { state("4").endsWith("00") }
    }

    @Test
    fun setsACurtainsPercentage() {
        openRoom("主卧")
        // The curtain starts at 50% on the server.
        assertEquals("50%", percentage("卧室百分比窗帘"))
        tile("卧室百分比窗帘").performLongClick()
        slide(80)
        waitState("6", "50")
    }

    @Test
    fun aTapClosesAnOpenPercentageCurtainAndOpensAClosedOne() {
        openRoom("主卧")
        tile("卧室百分比窗帘").performClick()
        // The curtain is open, so the first tap closes it and the second tap opens it fully.
        waitState("6", "00")
        StandIn.waitUntil("tile shows it closed") { idle(); percentage("卧室百分比窗帘") == "0%" }
        tile("卧室百分比窗帘").performClick()
        waitState("6", "64")
        StandIn.waitUntil("tile shows it open") { idle(); percentage("卧室百分比窗帘") == "100%" }
    }

    @Test
    fun opensStopsAndClosesASwitchCurtain() {
        openRoom("客厅")
        tile("客厅窗帘").performLongClick()
        // Open, stop and close each send their own state, and each is awaited before the next tap.
        shown<View>(main, R.id.vOpenLayout).performClick()
        waitState("5", "01")
        shown<View>(main, R.id.vSuspendedLayout).performClick()
        waitState("5", "02")
        shown<View>(main, R.id.vCloseLayout).performClick()
        waitState("5", "00")
    }

    @Test
    fun togglesThe86SocketAndShowsItsPower() {
        openRoom("厨房")
        // The socket starts on, so a tap turns it off.
        tile("厨房86插座").performClick()
        waitState("9", "00")
        tile("厨房86插座").performLongClick()
        // The long press dialog shows the server's power readings as text.
        assertEquals("1.25", shown<TextView>(main, R.id.vToday).text.toString())
        assertEquals("36.80", shown<TextView>(main, R.id.vMonth).text.toString())
        assertEquals("512.40", shown<TextView>(main, R.id.vTotal).text.toString())
        assertEquals("100.5", shown<TextView>(main, R.id.vNow).text.toString())
    }

    @Test
    fun setsShowsAndCancelsTheSocketCountdown() {
        openRoom("厨房")
        tile("定时插座").performLongClick()
        // Selects position 5 on the minute wheel before confirming.
        shown<LoopView>(main, R.id.vMinute).setCurrentPosition(5)
        shown<TextView>(main, R.id.okBtn).performClick()
        val timers = { StandIn.server!!.gateway(sn)!!.getAsJsonArray("dev_timers").map { it.asJsonObject } }
        StandIn.waitUntil("countdown set") { timers().any { it.get("dev_id").asString == "10" } }
        val timer = timers().single { it.get("dev_id").asString == "10" }
        // The stored timer's time_stamp, in epoch seconds, must lie in the future.
        assertTrue("$timer", timer.get("time_stamp").asLong > System.currentTimeMillis() / 1000)
        val label = { tile("定时插座").findViewById<TextView>(R.id.timingSocket) }
        StandIn.waitUntil("countdown on the tile") { idle(); label().visibility == View.VISIBLE }
        // The tile label is the server's dev_time followed by "开".
        assertTrue(label().text.toString(), label().text.toString() == timer.get("dev_time").asString + "开")

        tile("定时插座").performLongClick()
        // Clearing removes the socket's timer from the server and hides the tile label.
        shown<TextView>(main, R.id.clearBtn).performClick()
        StandIn.waitUntil("countdown cleared") { timers().none { it.get("dev_id").asString == "10" } }
        StandIn.waitUntil("label gone") { idle(); label().visibility == View.GONE }
    }

    @Test
    fun controlsTheInfraredAirConditioner() {
        openRoom("主卧")
        val card = fragment.view!!.findViewById<RecyclerView>(R.id.vBigDeviceList)
        // The infrared air conditioner also appears as the single item of the large-device list.
        assertEquals(1, card.adapter!!.itemCount)
        tile("卧室空调").performLongClick()
        shown<View>(main, R.id.vAddTemp).performClick()
        // Raising the temperature changes both the start of the state and the key field at
        // characters 10 to 12.
        StandIn.waitUntil("27 degrees") { state("28").startsWith("1b") && state("28").substring(10, 12) == "06" }
        shown<View>(main, R.id.vHeat).performClick()
        StandIn.waitUntil("heating") { state("28").endsWith("0205") }
        shown<View>(main, R.id.vShutdown).performClick()
        StandIn.waitUntil("power key") { state("28").substring(10, 12) == "01" }
    }

    @Test
    fun controlsTheCentralAirConditioner() {
        openRoom("客厅")
        tile("中央空调").performLongClick()
        shown<View>(main, R.id.vHeat).performClick()
        // Each step waits on only the part of the state string that it changes.
        StandIn.waitUntil("heating") { state("34").substring(4, 8) == "0002" }
        shown<View>(main, R.id.vAddTemp).performClick()
        StandIn.waitUntil("one degree up") { state("34").substring(12, 16) == "0019" }
    }

    @Test
    fun setsTheFloorHeatingThermostat() {
        openRoom("主卧")
        tile("地暖温控器").performLongClick()
        shown<View>(main, R.id.vSubTemp).performClick()
        StandIn.waitUntil("one degree down") { state("35").substring(6, 8) == "19" }
    }

    @Test
    fun testsTheGasSensorAndRaisesItsAlarm() {
        openRoom("厨房")
        tile("可燃气传感器").performLongClick()
        shown<View>(main, R.id.test_flammable).performClick()
        waitState("26", "01")
        shown<View>(main, R.id.police_flammable).performClick()
        waitState("26", "02")
    }
}
