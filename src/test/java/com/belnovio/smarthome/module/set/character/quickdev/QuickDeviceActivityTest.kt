/*
 * Drives QuickDeviceActivity and QuickSceneActivity, which pick the devices and scenes for the
 * home page. It also checks their upload and download through the vCloud popup to the server's
 * person_sets for U1001, under key "1" for devices and "2" for scenes. Each list takes at most six
 * entries, and a seventh is refused with a toast. Uploads are checked on the server JSON and
 * downloads on the added grid, with editGateway changing the server record between steps.
 */
package com.belnovio.smarthome.module.set.character.quickdev

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.views
import com.belnovio.smarthome.module.set.character.quickscene.QuickSceneActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.cache.QuickDeviceCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home page's quick devices and quick scenes, and their copies kept on the server. */
@RunWith(RobolectricTestRunner::class)
class QuickDeviceActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // The app keeps the quick devices per user and gateway; each test starts with none.
        QuickDeviceCache.save(MyUser.getUid(), "GW00000001", arrayListOf())
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /**
     * Reads person_sets.U1001[type] as a string. It gives null if U1001 or the key is missing, and
     * throws if person_sets itself is missing.
     */
    private fun personSet(type: String) =
        gateway().getAsJsonObject("person_sets").getAsJsonObject("U1001")?.get(type)?.asString

    /**
     * Opens the vCloud popup, then clicks the given item (vUploading or vDownload) in the latest
     * popup window.
     */
    private fun cloud(activity: android.app.Activity, item: Int) {
        activity.findViewById<View>(R.id.vCloud).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(item).performClick()
    }

    private fun quickDevices(): Triple<QuickDeviceActivity, RecyclerView, RecyclerView> {
        val screen = open(QuickDeviceActivity::class.java)
        val room = screen.findViewById<RecyclerView>(R.id.vDevList)
        // More than six devices must be bound before the test starts, because the limit test needs
        // a seventh row. A row-0 view type other than -1 shows the rows are bound.
        StandIn.waitUntil("first room's devices") { room.adapter!!.itemCount > 6 && room.adapter!!.getItemViewType(0) != -1 }
        return Triple(screen, room, screen.findViewById(R.id.vAddedList))
    }

    /** Taps a device's + and waits until the added grid shows it, as a user sees it before the next tap. */
    private fun add(room: RecyclerView, added: RecyclerView, name: String) {
        // The row is found by its title, so the test does not depend on the order of the room's
        // list.
        clickRow(room, texts(room, R.id.vTitle).indexOf(name), R.id.vOperate)
        StandIn.waitUntil("$name added") { name in rowTexts(added, R.id.vTitle) }
    }

    @Test
    fun addRemoveAndUploadQuickDevices() {
        val (screen, room, added) = quickDevices()
        add(room, added, "客厅主灯")
        add(room, added, "客厅窗帘")
        assertEquals(listOf("客厅主灯", "客厅窗帘"), texts(added, R.id.vTitle))
        // Row 0 of the added grid is 客厅主灯, and its vOperate removes it.
        clickRow(added, 0, R.id.vOperate)
        StandIn.waitUntil("removed") { rowTexts(added, R.id.vTitle) == listOf("客厅窗帘") }
        cloud(screen, R.id.vUploading)
        // Only 客厅窗帘 is left. The upload stores its id as a JSON array written into a string.
        StandIn.waitUntil("uploaded") { personSet("1") == "[\"5\"]" }
        StandIn.waitUntil("toast") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.person_set_two_title_room_individuality_uploading_success)
        }
    }

    @Test
    fun atMostSixQuickDevices() {
        val (_, room, added) = quickDevices()
        val names = texts(room, R.id.vTitle)
        // Adds the first six devices, waiting for each, then tries row 6, the seventh.
        names.take(6).forEach { add(room, added, it) }
        clickRow(room, 6, R.id.vOperate)
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "首页快捷设备最多添加6个" }
        // The refused device must not enter the added grid.
        assertEquals(names.take(6), texts(added, R.id.vTitle))
    }

    @Test
    fun downloadQuickDevices() {
        val (screen, _, added) = quickDevices()
        // The server keeps the main light and the dimmer.
        cloud(screen, R.id.vDownload)
        StandIn.waitUntil("downloaded") { rowTexts(added, R.id.vTitle).toSet() == setOf("客厅主灯", "床头调光灯") }
        assertEquals(screen.getString(R.string.person_set_two_title_room_individuality_down_success), ShadowToast.getTextOfLatestToast())
        // Nothing kept: the download fails.
        editGateway { it.getAsJsonObject("person_sets").getAsJsonObject("U1001").addProperty("1", "") }
        // With the server's set emptied to "", the download fails and the grid must keep what it
        // had.
        cloud(screen, R.id.vDownload)
        StandIn.waitUntil("failed") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.person_set_two_title_room_individuality_down_fail)
        }
        assertEquals(setOf("客厅主灯", "床头调光灯"), texts(added, R.id.vTitle).toSet())
    }

    @Test
    fun quickScenesUpToSixUploadAndDownload() {
        // Four more scenes, seven in all.
        editGateway { gateway ->
            val scenes = gateway.getAsJsonArray("scenes")
            // Copies scene 0 with ids 4 to 7 and names 情景4 to 情景7. The range 4..7 is inclusive, so
            // 3 + 4 = 7 scenes.
            for (i in 4..7) scenes.add(scenes[0].deepCopy().asJsonObject.apply {
                addProperty("scen_id", "$i")
                addProperty("scen_name", "情景$i")
            })
        }
        val screen = open(QuickSceneActivity::class.java)
        val all = screen.findViewById<RecyclerView>(R.id.vNotAddedSceneList)
        val added = screen.findViewById<RecyclerView>(R.id.vAddedSceneList)
        StandIn.waitUntil("scenes") { all.adapter!!.itemCount == 7 && all.adapter!!.getItemViewType(0) != -1 }
        val names = texts(all, R.id.vText)
        // Rows are found by name index in the full list. That list still shows added scenes, so it
        // keeps seven rows and row 6 exists below.
        names.take(6).forEach { clickRow(all, names.indexOf(it), R.id.vAddOrSub) }
        StandIn.waitUntil("six") { rowTexts(added, R.id.vText) == names.take(6) }
        clickRow(all, 6, R.id.vAddOrSub)
        assertEquals("首页快捷情景最多添加6个", ShadowToast.getTextOfLatestToast())
        // Take all but 离家 out again, then upload.
        for (name in names.take(6).filter { it != "离家" }) {
            // A user taps − once the row shows it.
            StandIn.waitUntil("$name shows −") {
                // runCatching absorbs the failure while the row is not laid out yet, and a failure
                // counts as not ready. The icon must be sight_subtract_logo before the tap.
                runCatching { shadowOf(row(all, names.indexOf(name)).findViewById<ImageView>(R.id.vAddOrSub).drawable).createdFromResId }
                    .getOrNull() == R.drawable.sight_subtract_logo
            }
            clickRow(all, names.indexOf(name), R.id.vAddOrSub)
        }
        // Only 离家 remains, and it uploads as id "2".
        StandIn.waitUntil("one left") { rowTexts(added, R.id.vText) == listOf("离家") }
        cloud(screen, R.id.vUploading)
        StandIn.waitUntil("uploaded") { personSet("2") == "[\"2\"]" }

        // The server's set comes back.
        editGateway { it.getAsJsonObject("person_sets").getAsJsonObject("U1001").addProperty("2", "[\"1\",\"3\",\"9\"]") }
        // The server's set lists 1, 3 and 9. No scene has id 9, so only 回家 (1) and 起床 (3) come
        // back, in that order.
        cloud(screen, R.id.vDownload)
        StandIn.waitUntil("downloaded") { rowTexts(added, R.id.vText) == listOf("回家", "起床") }
    }
}
