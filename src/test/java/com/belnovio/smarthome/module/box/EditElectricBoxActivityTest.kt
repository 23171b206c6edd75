/*
 * Opens the box screen for EB0000000001, then follows the intent its edit button starts into
 * EditElectricBoxActivity. There it picks the 照明 circuit, stored as addr 3. The name, power limit
 * and current limit are edited through digit-wheel dialogs, and each save is checked against the
 * server's channel record. Values above the circuit's maximum are refused with a confirm dialog
 * that names the maximum. A save that changes only the name keeps mxgg and mxgl.
 */
package com.belnovio.smarthome.module.box

import android.content.Intent
import android.view.ViewGroup
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.newest
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.DefenseBoxScreens.all
import com.belnovio.smarthome.support.DefenseBoxScreens.confirm
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.DefenseBoxScreens.waitDialogsClosed
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
import com.weigan.loopview.LoopView
import kotlinx.android.synthetic.main.activity_edit_electric_box.*
import kotlinx.android.synthetic.main.activity_electric_box.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditElectricBoxActivityTest {

    @After fun tearDown() = StandIn.stop()

    /**
     * Returns the channel with this addr from the gateway's first box. single throws unless
     * exactly one channel matches.
     */
    private fun channel(addr: Int): JsonObject = StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("electric_boxes")[0]
        .asJsonObject.getAsJsonArray("channels").map { it.asJsonObject }.single { it["addr"].asInt == addr }

    /** The box screen as the Defense tab's card opens it, circuits loaded. */
    private fun openBox(): ElectricBoxActivity {
        DefenseBoxScreens.openSession()
        val box = ElectricBoxResult().apply { mac = "EB0000000001"; project_code = "PRJ-2026-001"; online = 1 }
        val intent = Intent().putExtra(ElectricBoxActivity.ELECTRIC_BOX, box)
        val activity = Robolectric.buildActivity(ElectricBoxActivity::class.java, intent).setup().get()
        // The box screen loads its circuits asynchronously, so this waits until all four are in
        // the adapter.
        StandIn.waitUntil("circuits") { activity.electricBoxAdapter.list!!.size == 4 }
        return activity
    }

    /** Turns the digit wheels of the open limit dialog to [digits] and confirms. */
    private fun EditElectricBoxActivity.dial(digits: String) {
        // settle runs inside the wait, so posted work that shows the dialog can run between
        // checks.
        StandIn.waitUntil("limit dialog") { settle(); window.decorView.all(R.id.addLayout).isNotEmpty() }
        val wheels = newest(R.id.addLayout) as ViewGroup
        // One wheel per digit: "9000" needs a four-wheel power dialog and "30" a two-wheel current
        // dialog.
        assertEquals(digits.length, wheels.childCount)
        // Each wheel's first child is a LoopView whose position equals the digit. For example '9'
        // - '0' gives position 9.
        digits.forEachIndexed { i, d -> ((wheels.getChildAt(i) as ViewGroup).getChildAt(0) as LoopView).setCurrentPosition(d - '0') }
        newest(R.id.okBtn).performClick()
        // Waits for the dialog to close before the next step opens another.
        waitDialogsClosed()
    }

    @Test
    fun editsACircuitsNameAndLimits() {
        val box = openBox()
        box.vEditElectric.performClick()
        val activity = Robolectric.buildActivity(EditElectricBoxActivity::class.java, shadowOf(box).nextStartedActivity).setup().get()
        activity.editElectricBoxRv.row("照明").performClick()
        // Selecting the row fills the editor with the circuit's name and its stored limits, 3520 W
        // and 24 A.
        assertEquals(listOf("照明", "3520W", "24A"), listOf(activity.boxText, activity.boxPowerText, activity.boxCurrentText).map { it.text.toString() })

        activity.boxPowerText.performClick()
        // 9000 exceeds 3520, so the save is refused with a dialog naming the limit.
        activity.dial("9000")
        activity.confirm("照明的功率不能超过3520W")
        activity.boxCurrentText.performClick()
        // 30 exceeds 24 and is refused the same way.
        activity.dial("30")
        activity.confirm("照明的电流不能超过24A")

        // a new name alone keeps the circuit's limits
        activity.boxText.setText("厨房照明")
        activity.saveBtn.performClick()
        StandIn.waitUntil("renamed") { channel(3)["title"].asString == "厨房照明" }
        assertEquals(listOf("3520", "24"), listOf(channel(3)["mxgg"].asString, channel(3)["mxgl"].asString))

        activity.boxPowerText.performClick()
        activity.dial("3000")
        activity.boxCurrentText.performClick()
        activity.dial("20")
        // Values within the limits are shown with their units, W and A.
        assertEquals(listOf("3000W", "20A"), listOf(activity.boxPowerText, activity.boxCurrentText).map { it.text.toString() })
        activity.saveBtn.performClick()
        StandIn.waitUntil("limits saved") { channel(3)["mxgg"].asString == "3000" }
        assertEquals("20", channel(3)["mxgl"].asString)
    }
}
