/*
 * Drives three device dialogs under Robolectric. TipsDialog must pass its confirm click to the
 * caller without closing and must close on its X view. DiagnoseDialog must mark each reported
 * voltage with an ok or error icon. OtaUpdateDialog must refuse to send with nothing picked, then
 * send the update and close. The first two only need a host activity, here WebActivity. The OTA
 * test starts StandIn, logs in, opens MainActivity and waits for a connection, and it stops
 * StandIn in finally even when an assertion fails.
 */
package com.belnovio.smarthome.base.dialog

import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DeviceOtaBean
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.main.WebActivity
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseUp
import com.belnovio.smarthome.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceDialogsTest {

    @Test
    fun tipsDialogHandsItsConfirmToTheCallerAndClosesOnX() {
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        var confirmed = 0
        // The lambda counts confirm clicks, so the test can see that each click reaches the
        // caller.
        val tips = TipsDialog(activity, "请先学习按键", "知道了") { confirmed++ }
        tips.dialog.show()
        assertEquals("知道了", tips.vConfirm.text.toString())
        tips.vConfirm.performClick()
        assertEquals(1, confirmed)
        assertTrue(tips.dialog.isShowing)
        tips.vClose.performClick()
        // Runs the main-looper work queued for the next two seconds, so the close takes effect
        // before isShowing is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertFalse(tips.dialog.isShowing)
        assertEquals(1, confirmed)
    }

    @Test
    fun diagnoseDialogMarksEachVoltageAgainstItsDevicesRange() {
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val dialog = DiagnoseDialog(activity)
        // With these values the dialog reports an error overall, while among the checked rows only
        // the replay voltage row shows the error icon.
        dialog.showEnd(DeviceEnum.SWITCH_CURTAINS.id, DiagnoseUp().apply {
            work_v = 3.3; replay_v = 12.0; transformer_v = 9.0; arr_v = doubleArrayOf(1.0)
        }, false)
        val shown = ShadowDialog.getLatestDialog()
        fun row(id: Int) = shown.findViewById<android.view.View>(id)
        // Reads which drawable resource the row's state icon was created from.
        fun icon(id: Int) = shadowOf((row(id).findViewById<ImageView>(R.id.result_state_img)).drawable).createdFromResId
        assertEquals(activity.getString(R.string.device_diagnose_error), shown.findViewById<TextView>(R.id.device_state).text)
        assertEquals(R.drawable.diagnose_img_ok, icon(R.id.work_v))
        // a curtain's motor voltage is fine only from 6 to 10 V
        assertEquals(R.drawable.diagnose_img_error, icon(R.id.replay_v))
        // The replay row's text starts with the curtain-specific label, so the label follows the
        // device type passed in.
        assertTrue(row(R.id.replay_v).findViewById<TextView>(R.id.result_v).text.startsWith(activity.getString(R.string.replay_v_curtain)))
        assertEquals(R.drawable.diagnose_img_ok, icon(R.id.transformer_v))
    }

    @Test
    fun otaDialogAsksForAPickThenSendsTheGroupsMacs() {
        StandIn.start()
        try {
            StandIn.login()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            StandIn.waitConnected()
            val group = arrayListOf(
                DeviceOtaBean().apply { mac = "00124B000001"; wl_type = "zb_switch"; wl_name = "开关" },
                DeviceOtaBean().apply { mac = "00124B000003"; wl_type = "zb_switch"; wl_name = "开关" })
            val dialog = OtaUpdateDialog(activity)
            dialog.show(hashMapOf("zb_switch" to group))
            val shown = ShadowDialog.getLatestDialog()
            val button = shown.findViewById<Button>(R.id.update_click)
            // Pressing update with nothing picked only shows the select toast.
            button.performClick()
            assertEquals(activity.getString(R.string.select_update_ota), ShadowToast.getTextOfLatestToast())

            val list = shown.findViewById<RecyclerView>(R.id.update_rcy)
            // Measures and lays out the list by hand, so its view holders exist before one is
            // clicked.
            list.measure(0, 0); list.layout(0, 0, 600, 600)
            (list.findViewHolderForAdapterPosition(0)!!.itemView as RadioButton).performClick()
            button.performClick()
            // Waits until the latest toast is the ota_ver_update_end text; the test calls this
            // state "sent".
            StandIn.waitUntil("sent") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ota_ver_update_end) }
            assertFalse(dialog.isShowing)
            StandIn.waitUntil("firmware updated") {
                // Passes only once StandIn's server holds ota_ver 1.3 for that device, so the
                // request really reached it.
                StandIn.server!!.device("GW00000001", "1").get("ota_ver").asString == "1.3"
            }
        } finally {
            StandIn.stop()
        }
    }
}
