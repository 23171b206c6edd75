/*
 * Exercises the Defense tab against the StandIn server for gateway GW00000001. It covers arming
 * the home and one sensor, an alarm report, opening messages, and an offline gateway. Screen text
 * is checked against the server's state: the gateway's secu_model code and each device's
 * status.dev_state are read back after every action. The steps run in one test in a fixed order,
 * because each starts from the state the one before it left.
 */
package com.belnovio.smarthome.module.defense

import android.view.View
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.socketapi.cmd.mode.common.DefenseMode
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.fragment_defense.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DefenseFragmentTest {
    /**
     * Serial of the one gateway every server lookup in this test goes through.
     */
    private val sn = "GW00000001"
    private lateinit var fragment: DefenseFragment

    @After fun tearDown() = StandIn.stop()

    /** The main screen on its Defense tab, lists loaded. */
    private fun openDefenseTab(): Pair<MainActivity, View> {
        val main = DefenseBoxScreens.openMain()
        main.findViewById<View>(R.id.vDefense).performClick()
        fragment = main.supportFragmentManager.fragments.filterIsInstance<DefenseFragment>().single()
        StandIn.waitUntil("defense lists") {
            fragment.isResumed && fragment.allDevList.isNotEmpty() && fragment.electricBoxAdapter.list!!.isNotEmpty()
        }
        return main to fragment.view!!
    }

    /**
     * The double bang makes the test fail at once if the device is missing, instead of timing out
     * in a wait.
     */
    private fun state(devId: String) = StandIn.server!!.device(sn, devId)!!.getAsJsonObject("status").get("dev_state").asString

    private fun mode() = StandIn.server!!.gateway(sn)!!.get("secu_model").asString

    @Test
    fun armsAndDisarmsTheHomeAndOneSensorAndShowsAnAlarm() {
        val (main, view) = openDefenseTab()
        // The home starts disarmed.
        assertEquals("撤防", view.vCurrentText.text.toString())
        view.vLeaveHome.performClick()
        StandIn.waitUntil("leave home") { view.vCurrentText.text.toString() == "离家布防" }
        // 0102 is the leave-home code, as DefenseRulesTest's mapping shows.
        assertEquals("0102", mode())
        // the mode's sensors follow it
        StandIn.waitUntil("motion sensor armed by the mode") { state("15") == "01" }
        view.vCancelDefense.performClick()
        StandIn.waitUntil("disarmed") {
            // This waits for both the label and the motion sensor's own cmd, so the mode change
            // has reached the device list too, not only the header.
            view.vCurrentText.text.toString() == "撤防" && !DefenseMode.isOpen(fragment.allDevList.single { it.device.devListBean.dev_id == "15" }.device.cmd)
        }
        // 0103 is the disarmed code.
        assertEquals("0103", mode())

        // Tapping a motion sensor's row arms that sensor alone, while the smoke alarm's row only
        // shows a toast and sends nothing.
        view.vDeviceList.row("客厅人体感应").performClick()
        StandIn.waitUntil("one sensor armed") { state("15") == "01" }
        view.vDeviceList.row("厨房烟雾报警").performClick()
        assertEquals("安防报警设备不可控制", ShadowToast.getTextOfLatestToast())

        // the door sensor fires: badge, red dot on the tab and the row's alarm mark
        StandIn.server!!.reportDeviceState(sn, "14", mapOf("dev_state" to "01", "war_time" to "${System.currentTimeMillis() / 1000}"))
        StandIn.waitUntil("badge") { view.vMessageNum.visibility == View.VISIBLE }
        assertEquals("1", view.vMessageNum.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vDot).visibility)
        // The alarm mark follows hasNewWar, which the row's message area clears when it is tapped.
        assertTrue(fragment.allDevList.single { it.device.devListBean.dev_id == "14" }.hasNewWar)
        // the row's mark opens that sensor's messages and is cleared
        view.vDeviceList.row("入户门磁").findViewById<View>(R.id.layoutMessage).performClick()
        assertEquals("14", shadowOf(main).nextStartedActivity.getStringExtra(DefenseMsgActivity.DEV_ID))
        assertFalse(fragment.allDevList.single { it.device.devListBean.dev_id == "14" }.hasNewWar)
        // opening the messages clears the badge
        view.layoutMessage.performClick()
        assertEquals(View.GONE, view.vMessageNum.visibility)
        assertEquals(DefenseMsgActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Once the app sees the gateway offline, a mode button only shows a toast and the label
        // keeps its old mode.
        StandIn.server!!.setGatewayOnline(sn, false)
        StandIn.waitUntil("gateway offline") { !YaGateway.isOnline }
        view.vAtHome.performClick()
        assertEquals("网关不在线", ShadowToast.getTextOfLatestToast())
        assertEquals("撤防", view.vCurrentText.text.toString())
        DefenseBoxScreens.assertNoCrash()
    }
}
