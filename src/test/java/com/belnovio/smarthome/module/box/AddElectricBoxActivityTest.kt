/*
 * Adds an electric box by MAC through AddElectricBoxActivity, against the StandIn server whose
 * gateway GW00000001 already holds EB0000000001. An empty field is refused locally with a toast. A
 * MAC the server already has brings back the server's message, and the screen stays open without
 * crashing. A new MAC finishes the screen and is appended to the gateway's list, which boxes reads
 * back in order.
 */
package com.belnovio.smarthome.module.box

import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_add_electric_box.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddElectricBoxActivityTest {

    @After fun tearDown() = StandIn.stop()

    /**
     * Reads the MACs of the gateway's boxes in stored order. The non-null assertions fail the test
     * if the server or the gateway is absent.
     */
    private fun boxes() = StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("electric_boxes").map { it.asJsonObject["mac"].asString }

    @Test
    fun addsABoxByItsMac() {
        DefenseBoxScreens.openSession()
        val activity = Robolectric.buildActivity(AddElectricBoxActivity::class.java).setup().get()
        activity.btnElectricSetting.performClick()
        assertEquals("请输入电箱MAC地址", ShadowToast.getTextOfLatestToast())

        // the server refuses a box it has: its message shows and the screen stays
        activity.addElectricEdit.setText("EB0000000001")
        activity.btnElectricSetting.performClick()
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "电箱已添加" }
        assertFalse(activity.isFinishing)
        DefenseBoxScreens.assertNoCrash()

        activity.addElectricEdit.setText("EB0000000002")
        activity.btnElectricSetting.performClick()
        StandIn.waitUntil("added") { activity.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("EB0000000001", "EB0000000002"), boxes())
    }
}
