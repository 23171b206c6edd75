/*
 * Exercises the screen that edits a step's device conditions. Conditions go in through the intent
 * extra CONDITION_LIST. The test adds conditions by opening ChooseDevStateConditionActivity from
 * the add button, picking a device in the first room, answering its dialog, and returning the
 * chooser's result. The back press makes the page set its result, which the test reads as a list
 * of conditions. A second test checks the limit of ten conditions.
 */
package com.belnovio.smarthome.module.set.system.scene.step.condition

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.scene.StepResult.ScenListBean.DevConditionListBean
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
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
class DevConditionActivityTest {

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
     * Every condition built here carries dev_state 01; only the id and type vary.
     */
    private fun condition(id: String, type: String) = DevConditionListBean().apply {
        dev_id = id
        dev_type = type
        dev_state = hashMapOf<String, Any>("dev_state" to "01")
    }

    private fun withConditions(list: ArrayList<DevConditionListBean>) =
        Intent().putExtra(DevConditionActivity.CONDITION_LIST, list)

    /** Adds a condition: picks [device] in the first room, then answers its dialog with [answer]. */
    private fun add(page: DevConditionActivity, device: String, answer: (ChooseDevStateConditionActivity) -> Unit) {
        // Each add starts a new chooser, and its intent is kept so returnResult gives the answer
        // back through the same request.
        page.findViewById<View>(R.id.vAdd).performClick()
        val intent = started(page, ChooseDevStateConditionActivity::class.java)
        val choose = open(ChooseDevStateConditionActivity::class.java, intent)
        val devices = choose.findViewById<RecyclerView>(R.id.vDeviceList)
        // The device rows are filled only after the chooser has loaded the rooms, so the wait
        // polls until the wanted name appears.
        StandIn.waitUntil("devices of the first room") { texts(devices, R.id.vTitle).contains(device) }
        assertEquals("客厅", texts(choose.findViewById(R.id.vRoomName), R.id.vRoomName)[0])
        clickRow(devices, texts(devices, R.id.vTitle).indexOf(device))
        answer(choose)
        // The idle lets the chooser set its result after the answer, before returnResult copies
        // it.
        idle()
        returnResult(page, intent, choose)
    }

    @Test
    fun addAndDeleteConditions() {
        // The step's conditions so far: the door contact; a condition on a removed device goes.
        val page = open(DevConditionActivity::class.java,
            withConditions(arrayListOf(condition("14", "020201"), condition("99", "010101"))))
        val list = page.findViewById<RecyclerView>(R.id.vConditionList)
        // The wait ends once only 入户门磁 is listed, so the condition on device 99 has already been
        // dropped.
        StandIn.waitUntil("conditions") { texts(list, R.id.vName) == listOf("入户门磁") }

        add(page, "客厅主灯") { shown<TextView>(it, R.id.vOpen).performClick() }
        add(page, "客厅人体感应") { shown<TextView>(it, R.id.vClose).performClick() }
        add(page, "亮度") { shown<RadioButton>(it, R.id.vThree).performClick() }
        add(page, "温度") {
            // Section position 1 with temperature position 18 is returned as state_data -18.
            shown<LoopView>(it, R.id.vSection).setCurrentPosition(1)
            shown<LoopView>(it, R.id.vTemp).setCurrentPosition(18)
            shown<TextView>(it, R.id.vCommit).performClick()
        }
        assertEquals(listOf("入户门磁", "客厅主灯", "客厅人体感应", "亮度", "温度"), texts(list, R.id.vName))
        // Deleting row 0 removes the door contact that came in through the intent, so four
        // conditions are handed back.
        clickRow(list, 0, R.id.vDelete)

        page.onBackPressed()
        assertEquals(DevConditionActivity.RESULT_CODE_CONDITION_LIST, shadowOf(page).resultCode)
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(page).resultIntent.getSerializableExtra(DevConditionActivity.CONDITION_LIST) as List<DevConditionListBean>
        // In list order: the light's open gives dev_state 01, the motion sensor's close gives 00,
        // the third radio button gives state_level 3, and the temperature wheels give -18.
        assertEquals(listOf("1:{dev_state=01}", "15:{dev_state=00}", "22:{state_level=3}", "20:{state_data=-18}"),
            returned.map { "${it.dev_id}:${it.dev_state}" })
    }

    @Test
    fun atMostTenConditions() {
        // Ten identical conditions are enough to reach the limit.
        val ten = ArrayList((1..10).map { condition("1", "010101") })
        val page = open(DevConditionActivity::class.java, withConditions(ten))
        StandIn.waitUntil("conditions") { page.findViewById<RecyclerView>(R.id.vConditionList).adapter!!.itemCount == 10 }
        page.findViewById<View>(R.id.vAdd).performClick()
        assertEquals("条件数量不能超过10个", ShadowToast.getTextOfLatestToast())
        // No chooser is started once the toast refuses the eleventh condition.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
