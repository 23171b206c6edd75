/*
 * Exercises the scene trigger screen. Triggers go in through the TRIGGER_LIST extra. Each add
 * opens ChooseDevStateConditionActivity, picks a device in the first room, answers its dialog, and
 * waits for the chooser to finish before its result is returned. Time windows are edited on the
 * trigger page itself through a wheel dialog. The back press makes the page set its result, which
 * the test reads as a trigger list holding each trigger's state and window. A second test checks
 * the limit of ten triggers.
 */
package com.belnovio.smarthome.module.set.system.scene.trigger

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.scene.SceneListResult.ScenListBean.TriggerDevListBean
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.step.condition.ChooseDevStateConditionActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TriggerActivityTest {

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
     * Every trigger built here carries its state under the key dev_state.
     */
    private fun trigger(id: String, type: String, state: String) = TriggerDevListBean().apply {
        dev_id = id
        dev_type = type
        dev_state = hashMapOf<String, Any>("dev_state" to state)
    }

    private fun withTriggers(list: ArrayList<TriggerDevListBean>) = Intent().putExtra(TriggerActivity.TRIGGER_LIST, list)

    /** Adds a trigger: picks [device] in the first room, then answers its dialog with [answer]. */
    private fun add(page: TriggerActivity, device: String, answer: (ChooseDevStateConditionActivity) -> Unit) {
        page.findViewById<View>(R.id.vAdd).performClick()
        val intent = started(page, ChooseDevStateConditionActivity::class.java)
        val choose = open(ChooseDevStateConditionActivity::class.java, intent)
        val devices = choose.findViewById<RecyclerView>(R.id.vDeviceList)
        StandIn.waitUntil("devices of the first room") { texts(devices, R.id.vTitle).contains(device) }
        clickRow(devices, texts(devices, R.id.vTitle).indexOf(device))
        answer(choose)
        // The wait on isFinishing makes sure the chooser has closed itself after the answer, so a
        // result is ready for returnResult.
        StandIn.waitUntil("trigger picked") { choose.isFinishing }
        returnResult(page, intent, choose)
    }

    @Test
    fun addTriggersOfEachKindWithATimeWindow() {
        // The lock's remote unlock of 回家 is there already.
        val page = open(TriggerActivity::class.java, withTriggers(arrayListOf(trigger("13", "0D0101", "010501"))))
        val list = page.findViewById<RecyclerView>(R.id.vList)
        // The wait ends when the single trigger from the intent shows with its device name.
        StandIn.waitUntil("triggers") { texts(list, R.id.vName) == listOf("入户门锁") }

        add(page, "客厅主灯") {
            shown<TextView>(it, R.id.vCommit).performClick()
            // Confirming with no state picked is refused with a toast, and the chooser stays open
            // for the real choice.
            assertEquals("请选择状态", ShadowToast.getTextOfLatestToast())
            shown<CheckBox>(it, R.id.vOpenText).performClick()
            shown<TextView>(it, R.id.vCommit).performClick()
        }
        add(page, "入户门磁") {
            // Ticking both the open and the close boxes gives door contact 14 the state
            // dev_state=all.
            shown<CheckBox>(it, R.id.vOpenImg).performClick()
            shown<CheckBox>(it, R.id.vCloseText).performClick()
            shown<TextView>(it, R.id.vCommit).performClick()
        }
        add(page, "入户门锁") {
            shown<RadioButton>(it, R.id.fingerprintUnlock).performClick()
            // Fingerprint unlock by the user at row 5 of the list is returned as 010105.
            clickRow(shown(it, R.id.userLock), 5)
        }
        add(page, "温度") {
            // Wheel position 30 is returned as state_data +30.
            shown<LoopView>(it, R.id.vTemp).setCurrentPosition(30)
            shown<TextView>(it, R.id.vCommit).performClick()
        }
        // The same trigger again replaces the first one.
        add(page, "客厅主灯") {
            shown<CheckBox>(it, R.id.vOpenImg).performClick()
            shown<TextView>(it, R.id.vCommit).performClick()
        }
        assertEquals("该触发源已存在", ShadowToast.getTextOfLatestToast())
        // The repeated light trigger is removed from its first place and appended at the end, so
        // the light moves from row 1 to row 4.
        assertEquals(listOf("入户门锁", "入户门磁", "入户门锁", "温度", "客厅主灯"), texts(list, R.id.vName))

        // A time window for the door contact, set then cleared; one for the light.
        clickRow(list, 1, R.id.layoutTime)
        // Only the first and fourth wheels are moved, to 7 and 30; the others stay at 0, giving
        // 07:00-00:30.
        shown<LoopView>(page, R.id.vLoop1).setCurrentPosition(7)
        shown<LoopView>(page, R.id.vLoop4).setCurrentPosition(30)
        shown<TextView>(page, R.id.vCommit).performClick()
        assertEquals("07:00-00:30执行", texts(list, R.id.vTime)[1])
        clickRow(list, 1, R.id.layoutTime)
        // vDelete clears the window: the row hides its time text, and the door contact's dev_time
        // is handed back empty.
        shown<TextView>(page, R.id.vDelete).performClick()
        idle()
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.vTime).visibility)
        clickRow(list, 4, R.id.layoutTime)
        // zip pairs the four wheels with 18, 0, 23 and 0, which gives the light 18:00-23:00.
        listOf(R.id.vLoop1, R.id.vLoop2, R.id.vLoop3, R.id.vLoop4).zip(listOf(18, 0, 23, 0)) { id, p ->
            shown<LoopView>(page, id).setCurrentPosition(p)
        }
        shown<TextView>(page, R.id.vCommit).performClick()

        page.onBackPressed()
        assertEquals(TriggerActivity.RESULT_CODE_TRIGGER_LIST, shadowOf(page).resultCode)
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(page).resultIntent.getSerializableExtra(TriggerActivity.TRIGGER_LIST) as List<TriggerDevListBean>
        // Each entry shows a trigger's id, state and window, in row order.
        assertEquals(listOf("13:{dev_state=010501}:[]", "14:{dev_state=all}:[]", "13:{dev_state=010105}:[]",
            "20:{state_data=+30}:[]", "1:{dev_state=01}:[18:00-23:00]"),
            returned.map { "${it.dev_id}:${it.dev_state}:${it.dev_time}" })
    }

    @Test
    fun atMostTenTriggers() {
        // Ten triggers with ids 1 to 10 fill the list to its limit.
        val page = open(TriggerActivity::class.java, withTriggers(ArrayList((1..10).map { trigger("$it", "010101", "01") })))
        StandIn.waitUntil("triggers") { page.findViewById<RecyclerView>(R.id.vList).adapter!!.itemCount == 10 }
        page.findViewById<View>(R.id.vAdd).performClick()
        assertEquals("触发源个数不能超过10个", ShadowToast.getTextOfLatestToast())
        // No chooser is started once the toast refuses the eleventh trigger.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
