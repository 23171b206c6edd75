/*
 * Drives the bind-group screens under Robolectric against the StandIn server, then checks both the
 * UI and the gateway JSON that gateway() returns. Each test starts the server and logs in, then
 * opens BindListActivity through bindList(), which waits until the single existing group is bound.
 * From the list, a tap leads into BindModifyActivity by way of follow(), which hands back the next
 * screen. Each change is confirmed twice: by the toast the screen shows and by the binds array
 * read back from the gateway. tearDown stops the server after each test.
 */
package com.belnovio.smarthome.module.set.system.bind

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.follow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindListActivityTest {

    @Before
    fun setUp() {
        // Start comes before login, and both come before any screen opens, because every helper
        // below reads the gateway state this server holds.
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /**
     * Calls gateway() on each use rather than keeping a copy, so a read after an action sees the
     * result, e.g. an empty list once the only group is deleted.
     */
    private fun binds(): List<JsonObject> = gateway().getAsJsonArray("binds").map { it.asJsonObject }

    private fun ids(bind: JsonObject) = bind.getAsJsonArray("dev_id_list").map { it.asString }

    private fun bindList(): Pair<BindListActivity, RecyclerView> {
        val list = open(BindListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.vBindList)
        // Requires exactly one row whose view type is not -1, so no row is read before the one
        // group in the server data is bound.
        StandIn.waitUntil("binds") { rows.adapter!!.itemCount == 1 && rows.adapter!!.getItemViewType(0) != -1 }
        return list to rows
    }

    private fun titles(list: RecyclerView) = texts(list, R.id.vTitle)

    @Test
    fun listRenameAndDeleteAGroup() {
        val (list, rows) = bindList()
        assertEquals(listOf("客厅联动"), texts(rows, R.id.vName))
        // The group opens to show its devices.
        row(rows, 0).findViewById<View>(R.id.layoutMore).performClick()
        val devices = row(rows, 0).findViewById<RecyclerView>(R.id.vDevList)
        assertEquals(listOf("客厅主灯", "床头调光灯"), titles(devices))

        // A long press opens the rename dialog, and idle() lets it show before enterText types the
        // new name into it.
        row(rows, 0).performLongClick()
        idle()
        enterText(list, "回家联动")
        StandIn.waitUntil("renamed") { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // Renaming must change only bind_name: the device ids stay 1 and 3 in that order, and the
        // list row shows the new name.
        assertEquals("回家联动", binds().single().get("bind_name").asString)
        assertEquals(listOf("1", "3"), ids(binds().single()))
        assertEquals(listOf("回家联动"), texts(rows, R.id.vName))

        clickRow(rows, 0)
        val edit = follow(list, BindModifyActivity::class.java)
        // Delete asks first, and only the dialog's OK sends it; after that the edit screen
        // finishes and the group is gone from the server.
        edit.findViewById<View>(R.id.vDelete).performClick()
        assertEquals("是否删除该多联绑定", shown<TextView>(edit, R.id.vTitle).text.toString())
        shown<View>(edit, R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { edit.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(binds().isEmpty())
    }

    @Test
    fun addAGroupOfAtLeastTwo() {
        val (list, _) = bindList()
        list.findViewById<View>(R.id.vAdd).performClick()
        val add = follow(list, BindModifyActivity::class.java)
        // A new group has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, add.findViewById<View>(R.id.vDelete).visibility)
        add.findViewById<View>(R.id.vCommit).performClick()
        assertEquals("已添加列表不能为空", ShadowToast.getTextOfLatestToast())
        // The first room's free devices; the bound main light is not among them.
        val free = add.findViewById<RecyclerView>(R.id.vNotAddedList)
        val added = add.findViewById<RecyclerView>(R.id.vAddedList)
        StandIn.waitUntil("room devices") { free.adapter!!.itemCount > 1 && free.adapter!!.getItemViewType(0) != -1 }
        val names = titles(free)
        assertTrue("客厅灯带" in names && "客厅主灯" !in names)
        // With a single device, committing is still refused with the bind_list_string toast, which
        // the test name ties to the two-device minimum.
        clickRow(free, names.indexOf("客厅灯带"), R.id.vOperate)
        add.findViewById<View>(R.id.vCommit).performClick()
        assertEquals(add.getString(R.string.bind_list_string), ShadowToast.getTextOfLatestToast())
        // A second tap takes a device back; then two go in.
        val other = names.first { it != "客厅灯带" }
        clickRow(free, names.indexOf(other), R.id.vOperate)
        // Tapping the same free row twice adds the device and then takes it back, so the added
        // list still holds only the strip.
        clickRow(free, names.indexOf(other), R.id.vOperate)
        assertEquals(listOf("客厅灯带"), titles(added))
        clickRow(free, names.indexOf(other), R.id.vOperate)
        assertEquals(listOf("客厅灯带", other), titles(added))
        add.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("added") { add.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, binds().size)
        // The new group is appended after the existing one as the second entry, and its first id
        // is "2".
        assertEquals("2", ids(binds()[1])[0])
    }

    @Test
    fun editTheDevicesOfAGroup() {
        val (list, rows) = bindList()
        clickRow(rows, 0)
        val edit = follow(list, BindModifyActivity::class.java)
        val added = edit.findViewById<RecyclerView>(R.id.vAddedList)
        val free = edit.findViewById<RecyclerView>(R.id.vNotAddedList)
        assertEquals(listOf("客厅主灯", "床头调光灯"), titles(added))
        StandIn.waitUntil("room devices") { free.adapter!!.itemCount > 1 && free.adapter!!.getItemViewType(0) != -1 }
        clickRow(added, 1, R.id.vOperate)
        assertEquals(listOf("客厅主灯"), titles(added))
        edit.findViewById<View>(R.id.vCommit).performClick()
        assertEquals(edit.getString(R.string.bind_list_string), ShadowToast.getTextOfLatestToast())
        clickRow(free, titles(free).indexOf("客厅灯带"), R.id.vOperate)
        edit.findViewById<View>(R.id.vCommit).performClick()
        StandIn.waitUntil("saved") { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("1", "2"), ids(binds().single()))
        assertEquals("客厅联动", binds().single().get("bind_name").asString)
    }
}
