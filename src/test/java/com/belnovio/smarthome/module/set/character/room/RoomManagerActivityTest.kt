/*
 * Tests RoomManagerActivity, where floors are named, rooms are placed on floors, a default room is
 * picked, and all of it is synced with the server. Each change goes into CloudRoomCache, which is
 * read here through getCurrentCloudRoom. The vCloud popup uploads the changes to the gateway's
 * floors and rooms on the server, or downloads them back. setUp empties the cached floors for the
 * user and GW00000001, so the floor bar starts with no floor.
 */
package com.belnovio.smarthome.module.set.character.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.CloudRoomCache
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.gateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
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

@RunWith(RobolectricTestRunner::class)
class RoomManagerActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // The app keeps the floors per user and gateway; each test starts with none.
        CloudRoomCache.save(MyUser.getUid(), "GW00000001", CloudRoom(mutableMapOf(), arrayListOf()))
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /**
     * Blocks for the first value of the current CloudRoom stream, that is, the cache as it stands
     * now.
     */
    private fun cloud(): CloudRoom = CloudRoomCache.getCurrentCloudRoom().blockingFirst()

    /**
     * Returns the server's room with that room_id. first throws NoSuchElementException if there is
     * none.
     */
    private fun serverRoom(id: String) =
        gateway().getAsJsonArray("rooms").map { it.asJsonObject }.first { it.get("room_id").asString == id }

    private fun popupItem(id: Int) =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id)

    private fun screen(): Triple<RoomManagerActivity, RecyclerView, RecyclerView> {
        val screen = open(RoomManagerActivity::class.java)
        val towers = screen.findViewById<RecyclerView>(R.id.vTowerList)
        val rooms = screen.findViewById<RecyclerView>(R.id.vRoomList)
        // Waits until four room rows are bound before returning the screen and both lists.
        StandIn.waitUntil("rooms") { rooms.adapter!!.itemCount == 4 && rooms.adapter!!.getItemViewType(0) != -1 }
        return Triple(screen, towers, rooms)
    }

    /**
     * A room counts as marked when its vChose icon was made from managing_rooms_confirm_logo.
     */
    private fun chosen(rooms: RecyclerView, position: Int) =
        shadowOf(row(rooms, position).findViewById<ImageView>(R.id.vChose).drawable).createdFromResId == R.drawable.managing_rooms_confirm_logo

    @Test
    fun editFloorsAndRoomsThenUpload() {
        val (screen, towers, rooms) = screen()
        // While no floor exists, row 0 of the floor bar has view type -1.
        assertEquals(-1, towers.adapter!!.getItemViewType(0))
        // The empty floor bar adds the first floor; names must be given and differ.
        row(towers, 0).performClick()
        // The dialog opens again before each try. An empty name is refused and adds no floor.
        enterText(screen, "")
        assertEquals("楼层名不能为空", ShadowToast.getTextOfLatestToast())
        row(towers, 0).performClick()
        enterText(screen, "1F")
        assertEquals(listOf("1F"), texts(towers, R.id.vTower))
        row(towers, 0).findViewById<View>(R.id.vAddListTower).performClick()
        // A second 1F is refused, and the list stays at one floor.
        enterText(screen, "1F")
        assertEquals("楼层名不可重复", ShadowToast.getTextOfLatestToast())
        row(towers, 0).findViewById<View>(R.id.vAddListTower).performClick()
        enterText(screen, "2F")
        assertEquals(listOf("1F", "2F"), texts(towers, R.id.vTower))
        // The floors reach the cache in the order they were added.
        assertEquals(listOf("1F", "2F"), cloud().floor_info)

        // 客厅 goes on the floor chosen, the first.
        clickRow(rooms, 0, R.id.layoutChose)
        // Row 0 is room 1. Its floorName in the cache is set after the click, hence the wait
        // below.
        assertEquals(true, chosen(rooms, 0))
        StandIn.waitUntil("room placed") { cloud().room_info["1"]?.floorName == "1F" }
        // Renaming a floor takes its rooms along.
        row(towers, 0).findViewById<View>(R.id.vTower).performLongClick()
        // The long click opens the rename dialog. 一楼 replaces 1F in the floor list and in room 1's
        // floorName.
        enterText(screen, "一楼")
        assertEquals(listOf("一楼", "2F"), texts(towers, R.id.vTower))
        StandIn.waitUntil("renamed") { cloud().floor_info == listOf("一楼", "2F") && cloud().room_info["1"]!!.floorName == "一楼" }

        // 厨房 becomes the default room.
        clickRow(rooms, 2, R.id.layoutDefault)
        // Row 2 is room 3. UserHomeCache takes it as the default at once, and the cache's
        // isDefault follows later.
        assertEquals("3", UserHomeCache.defRoom!!.room_id)
        StandIn.waitUntil("default kept") { cloud().room_info["3"]?.isDefault == 1 }

        screen.findViewById<View>(R.id.vCloud).performClick()
        popupItem(R.id.vUploading).performClick()
        StandIn.waitUntil("uploaded") {
            ShadowToast.getTextOfLatestToast() == screen.getString(R.string.person_set_two_title_room_individuality_uploading_success)
        }
        // The upload writes the floors in order and each room's floor and is_default: room 1 is on
        // 一楼 and not default, and room 3 is the default.
        assertEquals("[\"一楼\",\"2F\"]", gateway().getAsJsonArray("floors").toString())
        assertEquals(listOf("一楼", "1", "0"), listOf(serverRoom("1").get("floor").asString,
            serverRoom("3").get("is_default").asString, serverRoom("1").get("is_default").asString))

        // Deleting a floor leaves its rooms without one.
        row(towers, 0).findViewById<View>(R.id.vClose).performClick()
        // vClose asks first. The shown dialog's title must be whether_delete_tower before vOK is
        // pressed.
        assertEquals(screen.getString(R.string.whether_delete_tower), shown<TextView>(screen, R.id.vTitle).text.toString())
        shown<View>(screen, R.id.vOK).performClick()
        // Only 2F remains, and room 1's floorName becomes "".
        StandIn.waitUntil("floor deleted") { cloud().floor_info == listOf("2F") && cloud().room_info["1"]!!.floorName == "" }
    }

    @Test
    fun downloadTheFloorsKeptOnTheServer() {
        val (screen, towers, rooms) = screen()
        screen.findViewById<View>(R.id.vCloud).performClick()
        popupItem(R.id.vDownload).performClick()
        StandIn.waitUntil("downloaded") { rowTexts(towers, R.id.vTower) == listOf("1F", "2F") }
        assertEquals(screen.getString(R.string.person_set_two_title_room_individuality_down_success), ShadowToast.getTextOfLatestToast())
        // Room 4 comes down on 2F.
        assertEquals("2F", cloud().room_info["4"]!!.floorName)
        // Each floor marks its own rooms.
        StandIn.waitUntil("first floor's rooms marked") { idle(); (0..3).map { chosen(rooms, it) } == listOf(true, false, true, false) }
        // Selecting 2F moves the marks to rows 1 and 3, rooms 2 and 4.
        clickRow(towers, 1, R.id.vTower)
        StandIn.waitUntil("second floor's rooms marked") { idle(); (0..3).map { chosen(rooms, it) } == listOf(false, true, false, true) }
    }
}
