/*
 * Runs the step list of the scene 回家 the way a user does, under Robolectric, against the StandIn
 * server each test starts and logs in to. openSteps walks from the scene grid to the scene page
 * and on to StepManagerActivity, and stores the scene page and the intent that started the step
 * screen in two fields. saveSteps reads those fields, so it only works after openSteps in the same
 * test. Edits go through the add menu, the modify menu, the dialogs and the child screens. Each
 * result is checked twice: in the list the step screen hands back, and in the scene JSON the
 * server holds after the commit.
 */
package com.belnovio.smarthome.module.set.system.scene.step

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.set.system.scene.SceneManagerActivity
import com.belnovio.smarthome.module.set.system.scene.SceneModifyActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.drag
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.scene
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionActivity
import com.belnovio.smarthome.module.set.system.scene.step.defense.ChooseDefenseActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StepManagerActivityTest {

    /**
     * Every test starts its own server and logs in, so the titles and step orders asserted below
     * are those of the scenes the server serves right after login.
     */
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
     * Both fields are set by openSteps and read by saveSteps: the scene page can only take the
     * step screen's result through the same intent that started it.
     */
    private lateinit var scenePage: SceneModifyActivity
    private lateinit var stepsIntent: Intent

    /** The steps of 回家, opened from its scene page the way the user gets there. */
    private fun openSteps(): StepManagerActivity {
        // Opening the grid through open() means build has already waited for the sockets, so the
        // scene requests this screen sends are not lost.
        val manager = open(SceneManagerActivity::class.java)
        val grid = manager.findViewById<RecyclerView>(R.id.vSceneList)
        // The wait needs three items and a view type other than -1 for row 0, so the click below
        // lands on a bound scene row rather than an empty grid.
        StandIn.waitUntil("scenes") { grid.adapter!!.itemCount == 3 && grid.adapter!!.getItemViewType(0) != -1 }
        clickRow(grid, 0)
        scenePage = follow(manager, SceneModifyActivity::class.java)
        // Clicking vStep only after the scene page holds its step list makes the step screen open
        // with the loaded steps.
        StandIn.waitUntil("steps") { scenePage.stepListJson.isNotEmpty() }
        scenePage.findViewById<View>(R.id.vStep).performClick()
        // started() checks that the step screen was the last screen started and keeps its intent
        // for both the open below and returnResult in saveSteps.
        stepsIntent = started(scenePage, StepManagerActivity::class.java)
        val steps = open(StepManagerActivity::class.java, stepsIntent)
        // The wait polls until row 0's title reads 客厅主灯, so the title asserts that follow see
        // named device rows.
        StandIn.waitUntil("step devices") { titles(steps)[0] == "客厅主灯" }
        return steps
    }

    /** Back to the scene page with the steps, saved there. */
    private fun saveSteps(steps: StepManagerActivity): List<StepResult.ScenListBean> {
        // The back press makes the step screen set its result. The list is read from that result
        // before returnResult hands it to the scene page, vCommit sends the scene, and the wait on
        // isFinishing comes before any read of savedSteps.
        steps.onBackPressed()
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(steps).resultIntent.getSerializableExtra(StepManagerActivity.STEP_LIST) as List<StepResult.ScenListBean>
        returnResult(scenePage, stepsIntent, steps)
        scenePage.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("saved") { scenePage.isFinishing }
        return returned
    }

    private fun list(steps: Activity) = steps.findViewById<RecyclerView>(R.id.vStepList)
    private fun titles(steps: Activity) = texts(list(steps), R.id.vTitleText)
    private fun contents(steps: Activity) = texts(list(steps), R.id.vStepContent)

    /**
     * Fragments added later come last in the list, so the last visible instance of cls is the menu
     * opened most recently. For example, StepAddDevFragment is opened once for the device and
     * again for music, and the hidden check with last() picks the second one.
     */
    private fun menu(steps: StepManagerActivity, cls: Class<out Fragment>): View {
        idle()
        return steps.supportFragmentManager.fragments.last { cls.isInstance(it) && !it.isHidden }.view!!
    }

    /**
     * The row is found by its title text rather than a fixed position, so the order of the
     * picker's devices does not matter.
     */
    private fun pickDevice(picker: View, name: String) {
        val devices = picker.findViewById<RecyclerView>(R.id.vDevice)
        val names = texts(devices, R.id.vTitle)
        clickRow(devices, names.indexOf(name))
    }

    /**
     * Reads the server's copy of 回家, not the screen; the !! fails the test if the scene is
     * missing.
     */
    private fun savedSteps() = scene("回家")!!.getAsJsonArray("steps").map { it.asJsonObject }

    @Test
    fun addStepsOfEveryKind() {
        val steps = openSteps()
        val defense = steps.getString(R.string.scene_manager_defense_cmd_title)
        val msg = steps.getString(R.string.scene_manager_msg_cmd_title)
        val exit = steps.getString(R.string.scene_manager_exit_cmd_title)
        // The five starting rows: two device steps, a defense step, a music step and a message
        // step.
        assertEquals(listOf("客厅主灯", "客厅窗帘", defense, "背景音乐", msg), titles(steps))

        // The type menu stays open across additions, so the same types view is reused for every
        // kind of step below.
        steps.findViewById<View>(R.id.vAdd).performClick()
        val types = menu(steps, StepTypeFragment::class.java)
        types.findViewById<View>(R.id.vDevice).performClick()
        val devices = menu(steps, StepAddDevFragment::class.java)
        pickDevice(devices, "客厅灯带")
        devices.findViewById<View>(R.id.vClose).performClick()

        types.findViewById<View>(R.id.vMsg).performClick()
        // The message dialog is identified by its title before text is entered into it.
        assertEquals("设置推送消息", shown<TextView>(steps, R.id.vTowerTitle).text.toString())
        enterText(steps, "晚安")

        types.findViewById<View>(R.id.vDefense).performClick()
        val modeIntent = started(steps, ChooseDefenseActivity::class.java)
        val mode = open(ChooseDefenseActivity::class.java, modeIntent)
        mode.findViewById<View>(R.id.vLeaveHome).performClick()
        // The defense mode comes back from ChooseDefenseActivity as an activity result, not
        // through a dialog.
        returnResult(steps, modeIntent, mode)

        // Music offers the music hosts only.
        types.findViewById<View>(R.id.vMusic).performClick()
        val hosts = menu(steps, StepAddDevFragment::class.java)
        // The music host picker lists only 背景音乐, unlike the device picker above.
        assertEquals(listOf("背景音乐"), texts(hosts.findViewById(R.id.vDevice), R.id.vTitle))
        pickDevice(hosts, "背景音乐")

        types.findViewById<View>(R.id.vExit).performClick()
        // New rows are appended in the order they were tapped: light strip, message, defense,
        // music, then exit.
        assertEquals(listOf("客厅主灯", "客厅窗帘", defense, "背景音乐", msg, "客厅灯带", msg, defense, "背景音乐", exit), titles(steps))
        assertEquals(listOf("晚安", "切换到离家模式"), contents(steps).subList(6, 8))

        saveSteps(steps)
        val saved = savedSteps()
        // mx_type follows the titles: both defense rows give 3, both message rows 4, the music
        // rows 2, plain device rows 1, and the exit row 5.
        assertEquals(listOf("1", "1", "3", "2", "4", "1", "4", "3", "2", "5"), saved.map { it.get("mx_type").asString })
        assertEquals("2/010101/00", saved[5].getAsJsonObject("cmd").let {
            "${it.get("dev_id").asString}/${it.get("dev_type").asString}/${it.getAsJsonObject("dev_cmd").get("cmd").asString}"
        })
        assertEquals("{\"content\":\"晚安\"}", saved[6].get("cmd").toString())
        assertEquals("{\"model\":\"0102\"}", saved[7].get("cmd").toString())
        assertEquals("36/0B0101/{\"stop\":\"1\"}", saved[8].getAsJsonObject("cmd").let {
            "${it.get("dev_id").asString}/${it.get("dev_type").asString}/${it.get("dev_cmd")}"
        })
        assertEquals("{\"exit\":\"1\"}", saved[9].get("cmd").toString())
    }

    @Test
    fun modifyAStep() {
        val steps = openSteps()
        val list = list(steps)
        // The modify menu is looked up once here and reused later for rows 4 and 2 after their
        // vModify taps.
        clickRow(list, 0, R.id.vModify)
        val menu = menu(steps, StepModifyMenuFragment::class.java)
        // Delay: 10 s.
        menu.findViewById<View>(R.id.vDelay).performClick()
        // Wheel position 7 gives the 10 s delay asserted below.
        shown<LoopView>(steps, R.id.vDelay).setCurrentPosition(7)
        shown<TextView>(steps, R.id.vCommit).performClick()
        assertEquals("延时:10 s", texts(list, R.id.vDelayText)[0])
        // A time window, then one more on the windows page.
        menu.findViewById<View>(R.id.vTime).performClick()
        // The four wheels are set to 8, 30, 18 and 0, which gives 08:30-18:00 in the assert that
        // follows.
        listOf(8, 30, 18, 0).forEachIndexed { i, p ->
            shown<LoopView>(steps, listOf(R.id.vLoop1, R.id.vLoop2, R.id.vLoop3, R.id.vLoop4)[i]).setCurrentPosition(p)
        }
        shown<TextView>(steps, R.id.vCommit).performClick()
        assertEquals("08:30-18:00可执行", texts(list, R.id.vTimeText)[0])
        clickRow(list, 0, R.id.vTime)
        val windowsIntent = started(steps, TimeBlockActivity::class.java)
        val windows = open(TimeBlockActivity::class.java, windowsIntent)
        windows.findViewById<View>(R.id.vAddTime).performClick()
        // Only the first and third wheels are moved, to 20 and 22; the minutes stay at 0, giving
        // 20:00-22:00.
        shown<LoopView>(windows, R.id.vLoop1).setCurrentPosition(20)
        shown<LoopView>(windows, R.id.vLoop3).setCurrentPosition(22)
        shown<TextView>(windows, R.id.vCommit).performClick()
        assertEquals(listOf("08:30-18:00可执行", "20:00-22:00可执行"), texts(windows.findViewById(R.id.vTimeList), R.id.vTimeText))
        windows.onBackPressed()
        returnResult(steps, windowsIntent, windows)
        // With two windows, the row shows their count instead of a time range.
        assertEquals("2个时间段", texts(list, R.id.vTimeText)[0])
        // Device conditions come from their own page.
        menu.findViewById<View>(R.id.vState).performClick()
        val conditionIntent = started(steps, DevConditionActivity::class.java)
        val condition = StepResult.ScenListBean.DevConditionListBean().apply {
            dev_id = "14"
            dev_type = "020201"
            dev_state = hashMapOf<String, Any>("dev_state" to "01")
        }
        // DevConditionActivity is not opened here. Its result, code 12 with a list under
        // condition_list, is delivered straight to the step screen, which shows it as one
        // condition.
        shadowOf(steps).receiveResult(conditionIntent, 12, Intent().putExtra("condition_list", arrayListOf(condition)))
        assertEquals("1个设备条件", texts(list, R.id.vConditionText)[0])
        // The light's action: off.
        menu.findViewById<View>(R.id.vEdit).performClick()
        shown<TextView>(steps, R.id.vClose).performClick()
        // The message's text.
        clickRow(list, 4, R.id.vModify)
        menu.findViewById<View>(R.id.vEdit).performClick()
        assertEquals("欢迎回家", shown<TextView>(steps, R.id.vEditText).text.toString())
        enterText(steps, "到家了")
        // The defense mode, through its dialog.
        clickRow(list, 2, R.id.vModify)
        menu.findViewById<View>(R.id.vEdit).performClick()
        // vAtHome sets row 2's content to 切换到在家布防 and its saved command to model 0101.
        shown<View>(steps, R.id.vAtHome).performClick()
        assertEquals(listOf("切换到在家布防", "到家了"), listOf(contents(steps)[2], contents(steps)[4]))
        // The music step opens the music page.
        clickRow(list, 3)
        val musicIntent = started(steps, MusicSceneActivity::class.java)
        val music = open(MusicSceneActivity::class.java, musicIntent)
        music.findViewById<View>(R.id.vNextSong).performClick()
        returnResult(steps, musicIntent, music)

        saveSteps(steps)
        val saved = savedSteps()
        // Delay, windows, condition and action were all edited on row 0, and all four land in the
        // same saved step.
        assertEquals("10", saved[0].get("time_delay").asString)
        assertEquals("[\"08:30-18:00\",\"20:00-22:00\"]", saved[0].get("allowed_time").toString())
        assertEquals("[{\"dev_id\":\"14\",\"dev_type\":\"020201\",\"dev_state\":{\"dev_state\":\"01\"}}]", saved[0].get("dev_condition_list").toString())
        assertEquals("{\"cmd\":\"00\"}", saved[0].getAsJsonObject("cmd").get("dev_cmd").toString())
        assertEquals("{\"model\":\"0101\"}", saved[2].get("cmd").toString())
        assertEquals("1", saved[3].getAsJsonObject("cmd").getAsJsonObject("dev_cmd").get("cut").asString)
        assertEquals("{\"content\":\"到家了\"}", saved[4].get("cmd").toString())
    }

    @Test
    fun deleteAndReorderSteps() {
        val steps = openSteps()
        val list = list(steps)
        val defense = steps.getString(R.string.scene_manager_defense_cmd_title)
        val msg = steps.getString(R.string.scene_manager_msg_cmd_title)
        clickRow(list, 1, R.id.vDelete)
        assertEquals(listOf("客厅主灯", defense, "背景音乐", msg), titles(steps))
        // drag calls onMove once per row crossed, here rows 1 and 2, so 客厅主灯 ends up at position
        // 2.
        drag(list, 0, 2)
        assertEquals(listOf(defense, "背景音乐", "客厅主灯", msg), titles(steps))
        // What is shown is what goes: delete the first row after the drag.
        clickRow(list, 0, R.id.vDelete)
        assertEquals(listOf("背景音乐", "客厅主灯", msg), titles(steps))
        val returned = saveSteps(steps)
        // The list handed back and the server's copy agree: music, light and message give 2, 1 and
        // 4.
        assertEquals(listOf("2", "1", "4"), returned.map { it.mx_type })
        assertEquals(listOf("2", "1", "4"), savedSteps().map { it.get("mx_type").asString })
    }

    @Test
    fun atMostFortySteps() {
        // Opened with no intent, so the list starts empty, and 40 exit taps fill it to the limit.
        val steps = open(StepManagerActivity::class.java)
        steps.findViewById<View>(R.id.vAdd).performClick()
        val exit = menu(steps, StepTypeFragment::class.java).findViewById<View>(R.id.vExit)
        repeat(40) { exit.performClick() }
        assertEquals(40, list(steps).adapter!!.itemCount)
        // The 41st tap is refused with a toast, and the count stays at 40.
        exit.performClick()
        assertEquals("步骤数量不能超过40个", ShadowToast.getTextOfLatestToast())
        assertEquals(40, list(steps).adapter!!.itemCount)
    }
}
