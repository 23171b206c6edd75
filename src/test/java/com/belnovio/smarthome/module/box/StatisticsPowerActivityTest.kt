/*
 * Checks that the power statistics screen for one electric box shows this month's, last month's
 * and the year's consumption, both in its own totals and in the row of one circuit. The expected
 * figures are read from the gateway JSON that the StandIn server holds once
 * DefenseBoxScreens.openSession() has run. The test therefore follows whatever data that session
 * serves, not fixed numbers.
 */
package com.belnovio.smarthome.module.box

import android.content.Intent
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_statistics_power.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StatisticsPowerActivityTest {

    @After fun tearDown() = StandIn.stop()

    @Test
    fun showsThisMonthLastMonthAndTheYear() {
        DefenseBoxScreens.openSession()
        val power = StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("electric_boxes")[0].asJsonObject.getAsJsonObject("power")
        // Finds the month's array by its two-digit key (month 3 gives "03") and takes the entry
        // whose addr matches. The result is 0 when the month, the entry or its electricity field
        // is missing.
        fun used(month: Int, addr: Int) = power.get("%02d".format(month))?.asJsonArray?.map { it.asJsonObject }
            ?.firstOrNull { it["addr"].asInt == addr }?.get("electricity")?.asFloat ?: 0f
        fun year(addr: Int) = (1..12).map { used(it, addr) }.sum()
        // Calendar.MONTH counts from 0, hence the +1. In January, month - 1 is 0, whose key "00"
        // finds nothing, so the expected last-month figure is 0.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1

        val intent = Intent().putExtra(StatisticsPowerActivity.MAC, "EB0000000001")
        val activity = Robolectric.buildActivity(StatisticsPowerActivity::class.java, intent).setup().get()
        val light = activity.powerRv.row("照明", R.id.routeText)
        // The circuit list fills in after setup, so the row checks below first wait for all four
        // rows to be bound.
        StandIn.waitUntil("all circuits") { activity.powerRv.adapter!!.itemCount == 4 }

        fun TextView.kwh() = text.toString().toFloat()
        assertEquals(used(month, 1), activity.batteryMonth.kwh(), 0.01f)
        assertEquals(used(month - 1, 1), activity.lastMonthPower.kwh(), 0.01f)
        assertEquals(year(1), activity.yearPower.kwh(), 0.01f)
        // Keeps the test from passing when both the served data and the screen are all zeros.
        assertEquals(year(1) > 0f, true)
        // The row labelled 照明 is compared with the values for addr 3, while the screen's totals
        // above use addr 1.
        assertEquals(used(month, 3), light.findViewById<TextView>(R.id.batteryMonth).kwh(), 0.01f)
        assertEquals(used(month - 1, 3), light.findViewById<TextView>(R.id.lastMonth).kwh(), 0.01f)
        assertEquals(year(3), light.findViewById<TextView>(R.id.yearPower).kwh(), 0.01f)
    }
}
