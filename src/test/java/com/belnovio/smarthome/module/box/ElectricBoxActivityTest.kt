/*
 * Opens the box screen for EB0000000001, waits for its four circuits and checks the live readings.
 * It then switches the 空调 circuit, stored as addr 7, on, and switches all circuits off, each
 * through a confirm dialog. The outcome is read back from the server's channel records through
 * channel, which fails unless exactly one channel has the given addr.
 */
package com.belnovio.smarthome.module.box

import android.content.Intent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.confirm
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_electric_box.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElectricBoxActivityTest {

    @After fun tearDown() = StandIn.stop()

    private fun channel(addr: Int): JsonObject = StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("electric_boxes")[0]
        .asJsonObject.getAsJsonArray("channels").map { it.asJsonObject }.single { it["addr"].asInt == addr }

    /** The box screen as the Defense tab's card opens it, circuits loaded. */
    private fun openBox(): ElectricBoxActivity {
        DefenseBoxScreens.openSession()
        val box = ElectricBoxResult().apply { mac = "EB0000000001"; project_code = "PRJ-2026-001"; online = 1 }
        val intent = Intent().putExtra(ElectricBoxActivity.ELECTRIC_BOX, box)
        val activity = Robolectric.buildActivity(ElectricBoxActivity::class.java, intent).setup().get()
        StandIn.waitUntil("circuits") { activity.electricBoxAdapter.list!!.size == 4 }
        return activity
    }

    @Test
    fun showsLiveValuesAndSwitchesCircuits() {
        val activity = openBox()
        settle()
        assertEquals("智能电箱0001", activity.electricBoxTop.findViewById<android.widget.TextView>(R.id.vTitle).text.toString())
        assertEquals("总闸已打开", activity.electricBoxName.text.toString())
        // Readings in order: voltage, current, power, energy and temperature.
        assertEquals(listOf("221", "6", "1320", "1320", "32.5"), listOf(activity.VoltageValue, activity.CurrentValue,
            activity.PowerValue, activity.electricEnergy, activity.temperature).map { it.text.toString() })

        // Selecting a circuit puts its state in the header, and the button offers the opposite
        // action.
        activity.electricBoxRv.row("空调").performClick()
        assertEquals("空调已关闭", activity.electricBoxName.text.toString())
        assertEquals("打开", activity.electricOpen.text.toString())
        activity.btnElectric.performClick()
        activity.confirm("确定打开空调吗？")
        StandIn.waitUntil("air conditioner on") { activity.electricBoxName.text.toString() == "空调已打开" }
        // The server's record for addr 7 now shows it on.
        assertEquals(true, channel(7)["oc"].asBoolean)

        activity.layoutClose.performClick()
        activity.confirm("确定关闭全部线路吗？")
        // All four circuits, addrs 1, 3, 5 and 7, must end up off on the server.
        StandIn.waitUntil("all off") { listOf(1, 3, 5, 7).none { channel(it)["oc"].asBoolean } }
        // The header still follows the selected circuit and now shows it off.
        StandIn.waitUntil("shown off") { activity.electricBoxName.text.toString() == "空调已关闭" }
    }
}
