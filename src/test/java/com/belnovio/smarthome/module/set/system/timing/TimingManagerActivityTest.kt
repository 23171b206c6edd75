/*
 * Exercises the timer screens against the StandIn server: listing, enabling and deleting timers,
 * adding one through the week and scene pickers, editing one, and refusing a duplicate name. Child
 * screens are reached with follow, or with started followed by open, and a picker's answer is
 * handed back with returnResult before the editing screen is read again. Every check on stored
 * data reads the gateway's timers array through timer(id), so a test sees what the app sent and
 * not only what it shows. Stored dates put the minute first, then the hour, then the day list; for
 * example, 07:30 on weekdays is 30 7 * * 1,2,3,4,5.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.scene.ChooseSceneListActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import com.google.gson.JsonObject
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TimingManagerActivityTest {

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
     * Opens the manager and waits until its list holds exactly count rows and the first row's view
     * type is not -1. Every test here expects the two timers the gateway holds at the start.
     */
    private fun timers(count: Int): Pair<TimingManagerActivity, RecyclerView> {
        val manager = open(TimingManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("timers") { list.adapter!!.itemCount == count && list.adapter!!.getItemViewType(0) != -1 }
        return manager to list
    }

    /**
     * Looks a timer up by timer_id in the gateway's current data. Null means the gateway no longer
     * has it, which the delete test relies on.
     */
    private fun timer(id: String): JsonObject? =
        gateway().getAsJsonArray("timers").map { it.asJsonObject }.firstOrNull { it.get("timer_id").asString == id }

    /**
     * Text of the value field inside one of the editor's rows, such as vDate, vScene or vTime.
     */
    private fun content(view: View) = view.findViewById<TextView>(R.id.vContentText).text.toString()

    /** A tap on the wheel below its middle, as a user picks a later value. */
    private fun tapBelow(wheel: LoopView) {
        // Both events share one down time, and the up follows 50 ms later at the same point, one
        // pixel above the wheel's bottom edge, so together they form a short tap there.
        val t = SystemClock.uptimeMillis()
        val y = wheel.height - 1f
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    @Test
    fun listEnableAndDeleteTimers() {
        val (manager, list) = timers(2)
        assertEquals(listOf("工作日起床", "周末离家"), texts(list, R.id.vTimeName))
        assertEquals(listOf("07:30", "10:00"), texts(list, R.id.vTimeData))
        assertEquals(listOf("周一,周二,周三,周四,周五", "周日,周六"), texts(list, R.id.vWeek))
        val enable = row(list, 1).findViewById<CompoundButton>(R.id.vIsEnable)
        // The second timer starts disabled. Clicking its switch must write is_enable 1 to the
        // gateway, which the wait below polls.
        assertFalse(enable.isChecked)
        enable.performClick()
        StandIn.waitUntil("enabled") { timer("2")!!.get("is_enable").asString == "1" }

        // Deleting asks first: the dialog title is checked, and only its OK sends the delete.
        // After that, the first timer must be gone both from the list and from the gateway.
        clickRow(list, 0, R.id.vDelete)
        assertEquals(manager.getString(R.string.whether_delete_timer), shown<TextView>(manager, R.id.vTitle).text.toString())
        shown<View>(manager, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { rowTexts(list, R.id.vTimeName) == listOf("周末离家") }
        assertEquals(null, timer("1"))
    }

    @Test
    fun addATimerWithItsChecks() {
        val (manager, _) = timers(2)
        manager.findViewById<View>(R.id.vAdd).performClick()
        val add = follow(manager, TimingModifyActivity::class.java)
        // Each commit with a missing field stops with a toast naming it, in the order date, scene,
        // then name. The fields are filled in that order so that each check is reached.
        add.findViewById<View>(R.id.vCommit).performClick()
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())

        // Monday and Wednesday on the week page.
        add.findViewById<View>(R.id.vDate).performClick()
        // started reads the intent the editor launched, and open builds the week screen from that
        // same intent so returnResult can answer it.
        val weekIntent = started(add, TimingWeekActivity::class.java)
        val week = open(TimingWeekActivity::class.java, weekIntent)
        val days = week.findViewById<RecyclerView>(R.id.vList)
        assertEquals(listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日"), texts(days, R.id.vWeekName))
        // Positions 0 and 2 are Monday and Wednesday in the day list checked above, which gives
        // 周一,周三 once saved.
        clickRow(days, 0)
        clickRow(days, 2)
        week.findViewById<View>(R.id.vSave).performClick()
        returnResult(add, weekIntent, week)
        assertEquals("周一,周三", content(add.findViewById(R.id.vDate)))
        add.findViewById<View>(R.id.vCommit).performClick()
        assertEquals("请选择情景", ShadowToast.getTextOfLatestToast())

        add.findViewById<View>(R.id.vScene).performClick()
        val sceneIntent = started(add, ChooseSceneListActivity::class.java)
        val scenes = open(ChooseSceneListActivity::class.java, sceneIntent)
        val grid = scenes.findViewById<RecyclerView>(R.id.vSceneList)
        // Waits for the three scenes and a real first row, then picks 回家 by its label rather than
        // its position. The scen_id stored for it is checked as 1 at the end.
        StandIn.waitUntil("scenes") { grid.adapter!!.itemCount == 3 && grid.adapter!!.getItemViewType(0) != -1 }
        clickRow(grid, texts(grid, R.id.vText).indexOf("回家"))
        returnResult(add, sceneIntent, scenes)
        assertEquals("回家", content(add.findViewById(R.id.vScene)))
        add.findViewById<View>(R.id.vCommit).performClick()
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast())

        // A name another timer has is refused by the server; the page stays.
        val crashes = arrayListOf<Throwable>()
        // Uncaught exceptions on this thread are collected rather than lost, so the empty list
        // asserted below shows the refusal did not crash the screen.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        add.findViewById<View>(R.id.vName).performClick()
        enterText(add, "工作日起床")
        add.findViewById<View>(R.id.vCommit).performClick()
        // The server's refusal comes back as a toast while the page stays open with its fields.
        // The name is therefore changed and the commit tried again on the same page.
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "定时名称已存在" }
        assertEquals(listOf<Throwable>(), crashes)
        assertFalse(add.isFinishing)
        add.findViewById<View>(R.id.vName).performClick()
        enterText(add, "晚安")
        val hour = add.findViewById<LoopView>(R.id.vHour)
        val minute = add.findViewById<LoopView>(R.id.vMinute)
        tapBelow(hour)
        tapBelow(minute)
        // The hour and minute are read after the taps rather than fixed. Whatever the wheels
        // settled on must be both shown as HH:MM and stored; for example, 21 and 5 would show
        // 21:05 and store 5 21 * * 1,3.
        val h = hour.selectedItem
        val m = minute.selectedItem
        assertEquals(String.format("%02d:%02d", h, m), content(add.findViewById(R.id.vTime)))
        add.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("added") { add.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        // The new timer gets id 3 after the two already present, and it is saved enabled.
        val saved = timer("3")!!
        assertEquals("晚安", saved.get("timer_name").asString)
        assertEquals("$m $h * * 1,3", saved.get("timer_date").asString)
        assertEquals("1", saved.get("scen_id").asString)
        assertEquals("1", saved.get("is_enable").asString)
    }

    @Test
    fun editATimerKeepsItsTimeAndScene() {
        val (manager, list) = timers(2)
        clickRow(list, 0, R.id.layoutTime)
        val edit = follow(manager, TimingModifyActivity::class.java)
        // The editor loads the timer's scene by itself. Waiting for the scene name shows that
        // loading has finished before the other fields are compared.
        StandIn.waitUntil("scene") { content(edit.findViewById(R.id.vScene)) == "起床" }
        assertEquals("工作日起床", content(edit.findViewById(R.id.vName)))
        assertEquals("07:30", content(edit.findViewById(R.id.vTime)))
        assertEquals("周一,周二,周三,周四,周五", content(edit.findViewById(R.id.vDate)))
        edit.findViewById<View>(R.id.vName).performClick()
        enterText(edit, "早起")
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("edited") { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        val saved = timer("1")!!
        assertEquals("早起", saved.get("timer_name").asString)
        // Only the name changed, so 07:30 on Monday to Friday is still stored as 30 7 * *
        // 1,2,3,4,5, and the scene id stays 3.
        assertEquals("30 7 * * 1,2,3,4,5", saved.get("timer_date").asString)
        assertEquals("3", saved.get("scen_id").asString)
    }

    @Test
    fun aNameTakenByAnotherTimerIsRefused() {
        // The handler is set before any screen opens, so a crash at any point of the flow is
        // caught.
        val crashes = arrayListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val (manager, list) = timers(2)
        clickRow(list, 0, R.id.layoutTime)
        val edit = follow(manager, TimingModifyActivity::class.java)
        StandIn.waitUntil("scene") { content(edit.findViewById(R.id.vScene)) == "起床" }
        edit.findViewById<View>(R.id.vName).performClick()
        enterText(edit, "周末离家")
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "定时名称已存在" }
        assertFalse(edit.isFinishing)
        assertEquals(listOf<Throwable>(), crashes)
        // The refused rename left the stored name of timer 1 unchanged.
        assertEquals("工作日起床", timer("1")!!.get("timer_name").asString)
    }

    @Test
    fun sundayKeptAsZeroShowsOnTheWeekPage() {
        val (manager, list) = timers(2)
        clickRow(list, 1, R.id.layoutTime)
        val edit = follow(manager, TimingModifyActivity::class.java)
        StandIn.waitUntil("scene") { content(edit.findViewById(R.id.vScene)) == "离家" }
        edit.findViewById<View>(R.id.vDate).performClick()
        val weekIntent = started(edit, TimingWeekActivity::class.java)
        val week = open(TimingWeekActivity::class.java, weekIntent)
        val days = week.findViewById<RecyclerView>(R.id.vList)
        // For the second timer, whose list text begins with Sunday, the week page marks rows 5 and
        // 6, which are Saturday and Sunday.
        assertEquals(listOf(5, 6), (0..6).filter { row(days, it).findViewById<View>(R.id.vChoose).visibility == View.VISIBLE })
        // Adding row 4, Friday, and saving shows Friday, Saturday and Sunday. The days are then
        // stored as 5,6,7, with Sunday written as 7.
        clickRow(days, 4)
        week.findViewById<View>(R.id.vSave).performClick()
        returnResult(edit, weekIntent, week)
        assertEquals("周五,周六,周日", content(edit.findViewById(R.id.vDate)))
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        assertEquals("0 10 * * 5,6,7", timer("2")!!.get("timer_date").asString)
    }
}
