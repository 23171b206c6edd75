/*
 * Covers SceneManagerActivity's scene grid and SceneModifyActivity's edit page: creating a scene
 * with keywords, editing one with a trigger, deleting one that a timer uses, drag ordering, and
 * the 100-scene cap. Each test starts StandIn and logs in first; kotlinx synthetic properties give
 * direct access to the edit page's views. Stored results are read back through scene() and
 * gateway(), and the order through UserHomeCache.sceneSortList.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.scene.SceneListResult.ScenListBean.TriggerDevListBean
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.scene.trigger.TriggerActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.drag
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.scene
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_scene_manager_modify.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SceneManagerActivityTest {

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
     * The edit page's rows reuse one layout, so a row is found by its own id and its value is read
     * from the vContentText inside it.
     */
    private fun item(activity: Activity, id: Int) =
        activity.findViewById<View>(id).findViewById<TextView>(R.id.vContentText).text.toString()

    /**
     * Waits for exactly count scenes before returning, so callers can index rows by position or
     * name.
     */
    private fun openManager(count: Int): Pair<SceneManagerActivity, RecyclerView> {
        val manager = open(SceneManagerActivity::class.java)
        val grid = manager.findViewById<RecyclerView>(R.id.vSceneList)
        StandIn.waitUntil("scenes") { grid.adapter!!.itemCount == count && grid.adapter!!.getItemViewType(0) != -1 }
        return manager to grid
    }

    /**
     * Opens a scene by its shown name, then waits until stepListJson is filled. Counts and commits
     * read a loaded scene, not an empty one.
     */
    private fun openScene(manager: Activity, grid: RecyclerView, name: String): SceneModifyActivity {
        clickRow(grid, texts(grid, R.id.vText).indexOf(name))
        val edit = follow(manager, SceneModifyActivity::class.java)
        StandIn.waitUntil("steps") { edit.stepListJson.isNotEmpty() }
        return edit
    }

    @Test
    fun createASceneWithItsKeywords() {
        val (manager, grid) = openManager(3)
        assertEquals(setOf("回家", "离家", "起床"), texts(grid, R.id.vText).toSet())
        manager.findViewById<View>(R.id.vAdd).performClick()
        val add = follow(manager, SceneModifyActivity::class.java)
        // A scene being created has nothing to delete, so vDelete is gone.
        assertEquals(View.GONE, add.vDelete.visibility)

        // A name is needed, and blanks are no name.
        add.vCommit.performClick()
        assertEquals(add.getString(R.string.scene_name_null), ShadowToast.getTextOfLatestToast())
        add.vName.performClick()
        // Blanks are entered through the same name dialog the vName tap opens.
        enterText(add, "  ")
        // Clears the earlier toast. The next assertion then proves the blank name raised a new
        // one, rather than matching the one left from the first commit.
        ShadowToast.reset()
        add.vCommit.performClick()
        assertEquals(add.getString(R.string.scene_name_null), ShadowToast.getTextOfLatestToast())
        add.vName.performClick()
        enterText(add, "观影")

        // Keywords: add two, edit one, delete the other.
        add.vKeyword.performClick()
        // The keyword list runs as its own activity, launched from the recorded intent and
        // answered through returnResult below.
        val keyIntent = started(add, SceneKeyListActivity::class.java)
        val keys = open(SceneKeyListActivity::class.java, keyIntent)
        val keyList = keys.findViewById<RecyclerView>(R.id.vKeyList)
        // Each vAdd tap opens an input dialog that enterText fills and confirms.
        keys.findViewById<View>(R.id.vAdd).performClick()
        enterText(keys, "看电影")
        keys.findViewById<View>(R.id.vAdd).performClick()
        enterText(keys, "电影时间")
        // Tapping the content of row 0 opens that keyword for editing, with its current text
        // filled in.
        clickRow(keyList, 0, R.id.layoutContent)
        assertEquals("看电影", shown<TextView>(keys, R.id.vEditText).text.toString())
        enterText(keys, "观影模式")
        // Row 1 holds 电影时间, which is deleted, leaving only the edited keyword.
        clickRow(keyList, 1, R.id.vDelete)
        assertEquals(listOf("观影模式"), texts(keyList, R.id.vContent))
        // Back sets the keyword list's result; returnResult then delivers it to the edit page,
        // which shows the count.
        keys.onBackPressed()
        returnResult(add, keyIntent, keys)
        assertEquals("1", item(add, R.id.vKeyword))

        val icons = add.resources.getStringArray(R.array.scene_select_img)
        // The icon picked is position 2, so the stored pic must equal the third entry of
        // scene_select_img.
        add.vSelectRecycler.performItemClick(null, 2, 2)
        add.vIsNotify.isChecked = false
        add.vCommit.performClick()
        StandIn.waitUntil("added") { add.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        val saved = scene("观影")!!
        // Keywords are stored as a JSON array of strings.
        assertEquals("[\"观影模式\"]", saved.get("keyword").toString())
        assertEquals(icons[2], saved.get("pic").asString)
        assertEquals("0", saved.get("is_push").asString)
        // is_enable is "1" although the test never touches it.
        assertEquals("1", saved.get("is_enable").asString)
        // The list follows the server's change notice.
        StandIn.waitUntil("listed") { texts(grid, R.id.vText).toSet() == setOf("回家", "离家", "起床", "观影") }
    }

    @Test
    fun modifyAndDeleteScenes() {
        val (manager, grid) = openManager(3)
        val leave = openScene(manager, grid, "离家")
        assertEquals("离家", item(leave, R.id.vName))
        // 离家 starts with 5 steps, 2 keywords and no trigger.
        assertEquals("5", item(leave, R.id.vStep))
        assertEquals("2", item(leave, R.id.vKeyword))
        assertEquals("未添加", item(leave, R.id.vTrigger))
        assertTrue(leave.vIsNotify.isChecked)
        // Back with nothing changed just closes.
        leave.vSceneTitle.findViewById<View>(R.id.vReturn).performClick()
        // With nothing changed, return finishes the page at once without a dialog.
        assertTrue(leave.isFinishing)

        val edit = openScene(manager, grid, "离家")
        edit.vName.performClick()
        enterText(edit, "出门")
        edit.vSceneTitle.findViewById<View>(R.id.vReturn).performClick()
        // After a rename the same return tap keeps the page and shows the quit dialog; cancel
        // keeps editing.
        assertFalse(edit.isFinishing)
        assertEquals(edit.getString(R.string.scene_manager_quit_dialog_title),
            shown<TextView>(edit, R.id.vTitle).text.toString())
        shown<View>(edit, R.id.vCancel).performClick()
        // A trigger set on its page goes with the scene.
        edit.vTrigger.performClick()
        val triggerIntent = started(edit, TriggerActivity::class.java)
        val trigger = TriggerDevListBean().apply {
            dev_id = "15"
            dev_type = "020202"
            dev_state = hashMapOf<String, Any>("dev_state" to "01")
            dev_time = arrayListOf("18:00-23:00")
        }
        // receiveResult matches the request by the started intent and passes 18 as the result
        // code, with the trigger under trigger_list.
        shadowOf(edit).receiveResult(triggerIntent, 18, Intent().putExtra("trigger_list", arrayListOf(trigger)))
        // The trigger row now counts one trigger.
        assertEquals("1", item(edit, R.id.vTrigger))
        edit.vCommit.performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = scene("出门")!!
        // The five steps keep their mx_type order through a rename and trigger change.
        assertEquals(listOf("1", "1", "1", "3", "5"), saved.getAsJsonArray("steps").map { it.asJsonObject.get("mx_type").asString })
        // Renaming keeps the scene's keywords.
        assertEquals("[\"离家\",\"我出门了\"]", saved.get("keyword").toString())
        // The trigger is stored with exactly the fields set on the bean above, in that shape.
        assertEquals("[{\"dev_id\":\"15\",\"dev_type\":\"020202\",\"dev_state\":{\"dev_state\":\"01\"},\"dev_time\":[\"18:00-23:00\"]}]",
            saved.get("trigger_dev_list").toString())

        // 起床 is used by a timer: the server asks once more, then removes both.
        val wake = openScene(manager, grid, "起床")
        assertEquals(View.VISIBLE, wake.vDelete.visibility)
        wake.vDelete.performClick()
        assertEquals(wake.getString(R.string.scene_manager_delete_dialog_title), shown<TextView>(wake, R.id.vTitle).text.toString())
        // The first OK only closes the page's own dialog and sends the request. The server answers
        // with a second question, and the scene still exists until that is confirmed.
        shown<View>(wake, R.id.vOK).performClick()
        StandIn.waitUntil("asked again") { shown<TextView>(wake, R.id.vTitle).text.toString() == "该情景被定时使用，确定要删除吗？" }
        assertTrue(scene("起床") != null)
        shown<View>(wake, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { wake.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertNull(scene("起床"))
        // Deleting the scene also removed every timer that referred to scen_id 3.
        assertTrue(gateway().getAsJsonArray("timers").none { it.asJsonObject.get("scen_id").asString == "3" })
    }

    @Test
    fun dragSetsTheOrderOfTheScenes() {
        val (manager, grid) = openManager(3)
        val before = texts(grid, R.id.vText)
        // Moving position 0 to 2 shifts the rest up: [a, b, c] becomes [b, c, a].
        val after = before.drop(1) + before[0]
        drag(grid, 0, 2)
        assertEquals(after, texts(grid, R.id.vText))
        val ids = mapOf("回家" to "1", "离家" to "2", "起床" to "3")
        // The cached sort list holds scene ids in the shown order; ids maps each name to its id.
        assertEquals(after.map { ids[it] }, UserHomeCache.sceneSortList)
        // A tap opens the scene shown there.
        clickRow(grid, 0)
        // After the reorder, a tap on position 0 opens the scene now shown there, not the one that
        // was there before.
        assertEquals(after[0], follow(manager, SceneModifyActivity::class.java).sceneBase!!.scen_name)
        // A new manager shows the same order, so it was kept beyond the first activity.
        val (_, again) = openManager(3)
        assertEquals(after, texts(again, R.id.vText))
    }

    @Test
    fun atMostOneHundredScenes() {
        // The home already holds 100 scenes.
        editGateway { gateway ->
            gateway.addProperty("scene_ver", "50")
            val scenes = gateway.getAsJsonArray("scenes")
            // Adds 97 deep copies of the first scene with ids 4 to 100. Together with the existing
            // three, that makes exactly 100.
            for (i in 4..100) {
                scenes.add(scenes[0].deepCopy().asJsonObject.apply {
                    addProperty("scen_id", "$i")
                    addProperty("scen_name", "情景$i")
                })
            }
        }
        val (manager, _) = openManager(100)
        manager.findViewById<View>(R.id.vAdd).performClick()
        // At 100 the add button is refused with a toast, and no edit page is started.
        assertEquals("情景个数不能超过100个", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(manager).nextStartedActivity)
    }
}
