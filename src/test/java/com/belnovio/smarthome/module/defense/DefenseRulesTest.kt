/*
 * Tests DefenseFragment and DefenseWarModeListFunction rules in isolation, on a bare
 * AppCompatActivity with no server. It covers how the message badge and the mode label are
 * rendered, and when a sensor counts as having a new alarm. The alarm case works by changing
 * UserHomeCache.warTimeMap between calls. It also checks which timeline connectors a day's detail
 * rows show.
 */
package com.belnovio.smarthome.module.defense

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.message.MsgResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.devlist.DefenseWarModeListFunction
import kotlinx.android.synthetic.main.adapter_defense_msg_detail_item.view.*
import kotlinx.android.synthetic.main.fragment_defense.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefenseRulesTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun theBadgeCapsAtNinetyNineAndTheModeCodesNameTheMode() {
        val fragment = DefenseFragment()
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_defense, null)
        // Returns the badge text, or "-" when the badge is hidden.
        val badge = { n: Int? ->
            fragment.setMessageView(view, n)
            if (view.vMessageNum.visibility == View.VISIBLE) view.vMessageNum.text.toString() else "-"
        }
        // null and 0 hide the badge, 5 and 99 show as they are, and 150 is capped to "99+".
        assertEquals(listOf("-", "5", "-", "99", "99+"), listOf(null, 5, 0, 99, 150).map(badge))
        val mode = { code: String -> fragment.setCurrentModeView(code, view, activity.resources); view.vCurrentText.text.toString() }
        // An empty code falls back to the at-home label.
        assertEquals(listOf("在家布防", "离家布防", "撤防", "自定义布防", "在家布防"), listOf("0101", "0102", "0103", "0104", "").map(mode))
    }

    @Test
    fun aSensorHasANewAlarmUntilItsAlarmTimeIsSeen() {
        // Builds a sensor whose state map holds dev_state "01" and, only when warTime is given,
        // war_time.
        fun sensor(id: String, warTime: String?) = LocalDevInfo(
            hashMapOf<String, Any>("dev_state" to "01").apply { warTime?.let { put("war_time", it) } },
            DevListResult.DevListBean().apply { dev_id = id; dev_type = "020201" })
        val devices = arrayListOf(sensor("14", "1765950000"), sensor("15", null))
        // Only sensor 14 has an alarm time, so it alone is new, and messageNum counts that one.
        assertEquals(listOf(true, false), DefenseWarModeListFunction.apply(devices).map { it.hasNewWar })
        assertEquals(1, UserHomeCache.messageNum)

        // Copying each newWarTime into oldWarTime marks every alarm as seen, and the next pass
        // reports none.
        UserHomeCache.warTimeMap = UserHomeCache.warTimeMap!!.onEach { it.value.oldWarTime = it.value.newWarTime }
        assertEquals(listOf(false, false), DefenseWarModeListFunction.apply(devices).map { it.hasNewWar })
        // A later war time for key "14" makes the alarm new again, so the map is keyed by dev_id.
        UserHomeCache.warTimeMap = UserHomeCache.warTimeMap!!.apply { getValue("14").newWarTime = "1765950600" }
        assertEquals(listOf(true, false), DefenseWarModeListFunction.apply(devices).map { it.hasNewWar })
    }

    @Test
    fun aDaysTimelineHidesItsOuterConnectors() {
        // The list is measured and laid out at a fixed 1080 by 4000 so every row is bound and
        // findViewHolderForAdapterPosition returns it. Each row is then read as "top/bottom"
        // connector visibility.
        fun connectors(count: Int): List<String> {
            val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
            list.adapter = DefenseMsgDetailAdapter(ArrayList((1..count).map { i ->
                MsgResult.MsgListBean().apply { create_time = "${1765950000 + i}"; mesg_content = "报警$i" }
            }))
            activity.setContentView(list)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .map { "${it.vLineTop.visibility == View.VISIBLE}/${it.vLineBottom.visibility == View.VISIBLE}" }
        }
        assertEquals(listOf("false/false"), connectors(1))
        // With three rows, the first hides its top line, the last hides its bottom line, and the
        // middle one shows both; a single row hides both.
        assertEquals(listOf("false/true", "true/true", "true/false"), connectors(3))
    }
}
