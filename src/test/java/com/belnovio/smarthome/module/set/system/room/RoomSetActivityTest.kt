/*
 * Covers the room-setup screens: the RoomSetActivity list, and EditRoomActivity for renaming,
 * adding and deleting a room. It also covers ChooesRoomImgActivity for the picture and
 * TemplateRoomActivity for adding rooms from templates. setUp starts StandIn and logs in before
 * every test, and tearDown stops the server afterwards. Each test checks toasts and page state,
 * then reads the stored room through room() to confirm what reached the gateway.
 */
package com.belnovio.smarthome.module.set.system.room

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.build
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RoomSetActivityTest {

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
     * Returns the first room in the gateway's rooms array whose room_name matches, or null when
     * none does. That null proves a deletion, and proves that a template choice taken back was
     * never added.
     */
    private fun room(name: String): JsonObject? =
        gateway().getAsJsonArray("rooms").map { it.asJsonObject }.firstOrNull { it.get("room_name").asString == name }

    /**
     * Same readiness rule as in the other screen tests: the exact count, plus a non -1 view type
     * at position 0.
     */
    private fun roomList(list: RecyclerView, count: Int) =
        StandIn.waitUntil("$count rooms") { list.adapter!!.itemCount == count && list.adapter!!.getItemViewType(0) != -1 }

    /**
     * The add button opens a PopupWindow whose items are not in the activity's view tree. They are
     * reached through the latest popup Robolectric recorded for the application.
     */
    private fun popupItem(id: Int) =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id)

    @Test
    fun renameARoomAndChooseItsPicture() {
        // build() returns the activity controller rather than just the activity, so the list page
        // can be paused and resumed at the end.
        val controller = build(RoomSetActivity::class.java)
        val set = controller.get()
        val list = set.findViewById<RecyclerView>(R.id.vRoomList)
        roomList(list, 4)
        assertEquals(listOf("客厅", "主卧", "厨房", "书房"), texts(list, R.id.vRoomtext))
        clickRow(list, 1)
        val edit = follow(set, EditRoomActivity::class.java)
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.vDelete).visibility)
        val name = edit.findViewById<EditText>(R.id.vRoomName)
        assertEquals("主卧", name.text.toString())
        // An empty name is refused on the page itself, so the toast is asserted at once with no
        // wait.
        name.setText("")
        edit.findViewById<View>(R.id.vSave).performClick()
        assertEquals("房间名不能为空", ShadowToast.getTextOfLatestToast())
        val crashes = arrayListOf<Throwable>()
        // Any exception that reaches this thread's uncaught handler while the refusal is handled
        // is collected in crashes, which must stay empty.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        name.setText("厨房")
        edit.findViewById<View>(R.id.vSave).performClick()
        // The duplicate name is refused by the server, so the toast arrives later and is waited
        // for.
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "房间名称已存在" }
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(!edit.isFinishing)
        name.setText("大卧室")

        edit.findViewById<View>(R.id.vRoomImg).performClick()
        // started() returns the intent the edit page launched. open() starts the picker with it,
        // and returnResult() later hands the picker's result back to the edit page.
        val imgIntent = started(edit, ChooesRoomImgActivity::class.java)
        val images = open(ChooesRoomImgActivity::class.java, imgIntent)
        val grid = images.findViewById<RecyclerView>(R.id.vImgList)
        // One cell per RoomBackground value, and clicking by ordinal relies on the grid listing
        // them in enum order.
        assertEquals(RoomBackground.values().size, grid.adapter!!.itemCount)
        clickRow(grid, RoomBackground.STUDY.ordinal)
        images.findViewById<View>(R.id.vOK).performClick()
        returnResult(edit, imgIntent, images)
        // Robolectric's drawable shadow reports the resource the image was created from.
        assertEquals(R.drawable.room_background_study, shadowOf(edit.findViewById<android.widget.ImageView>(R.id.vRoomImg).drawable).createdFromResId)

        edit.findViewById<View>(R.id.vSave).performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        // The picture is stored by its name string, "study", not by a resource id.
        assertEquals("study", room("大卧室")!!.get("room_pic").asString)
        // Back on the list, which reloads.
        controller.pause().resume()
        StandIn.waitUntil("renamed") { rowTexts(list, R.id.vRoomtext) == listOf("客厅", "大卧室", "厨房", "书房") }
    }

    @Test
    fun addACustomRoomAndDeleteOne() {
        val set = open(RoomSetActivity::class.java)
        val list = set.findViewById<RecyclerView>(R.id.vRoomList)
        roomList(list, 4)
        set.findViewById<View>(R.id.vAddRoom).performClick()
        popupItem(R.id.vMyAdd).performClick()
        val add = follow(set, EditRoomActivity::class.java)
        // A new room has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, add.findViewById<View>(R.id.vDelete).visibility)
        add.findViewById<View>(R.id.vSave).performClick()
        assertEquals("房间名不能为空", ShadowToast.getTextOfLatestToast())
        // A name another room has is refused by the server; the page stays.
        val crashes = arrayListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        add.findViewById<EditText>(R.id.vRoomName).setText("厨房")
        add.findViewById<View>(R.id.vSave).performClick()
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "房间名称已存在" }
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(!add.isFinishing)
        add.findViewById<EditText>(R.id.vRoomName).setText("餐厅")
        add.findViewById<View>(R.id.vSave).performClick()
        StandIn.waitUntil("added") { add.isFinishing }
        // With no picture chosen, the saved room_pic equals RoomBackground.SITTING_ROOM.title.
        assertEquals(RoomBackground.SITTING_ROOM.title, room("餐厅")!!.get("room_pic").asString)

        // Position 3 is 书房, the room checked as gone at the end.
        clickRow(list, 3)
        val edit = follow(set, EditRoomActivity::class.java)
        edit.findViewById<View>(R.id.vDelete).performClick()
        // The confirmation title comes from the string resource, resolved through the edit page.
        assertEquals(edit.getString(R.string.whether_delete_room), shown<TextView>(edit, R.id.vTitle).text.toString())
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { edit.isFinishing }
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast())
        assertNull(room("书房"))
    }

    @Test
    fun addRoomsFromTemplates() {
        val set = open(RoomSetActivity::class.java)
        roomList(set.findViewById(R.id.vRoomList), 4)
        set.findViewById<View>(R.id.vAddRoom).performClick()
        popupItem(R.id.vQuickAdd).performClick()
        val template = follow(set, TemplateRoomActivity::class.java)
        val list = template.findViewById<RecyclerView>(R.id.vRoomList)
        // Eight template rooms are listed.
        roomList(list, 8)
        template.findViewById<View>(R.id.vCommit).performClick()
        // Committing with nothing chosen only shows this toast; the page stays open.
        assertEquals(template.getString(R.string.no_add_template_room), ShadowToast.getTextOfLatestToast())
        // Names are read once, and indexOf on them positions every tap below.
        val names = texts(list, R.id.vName)
        clickRow(list, names.indexOf("阳台"))
        clickRow(list, names.indexOf("儿童房"))
        // A second tap takes a choice back.
        clickRow(list, names.indexOf("次卧"))
        clickRow(list, names.indexOf("次卧"))
        template.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("added") { template.isFinishing }
        assertEquals("添加完成", ShadowToast.getTextOfLatestToast())
        // Both chosen templates were stored, while 次卧, tapped twice, was not.
        assertTrue(room("阳台") != null && room("儿童房") != null)
        assertNull(room("次卧"))
    }
}
