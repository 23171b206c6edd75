/*
 * Tests the music host screens against the StandIn server for gateway GW00000001:
 * MusicListActivity as the player, SwitchMusicActivity for choosing another host, and
 * MusicSleepActivity with MusicAddTimingActivity for wake and sleep timers. setUp calls
 * UserHomeCache.clearCache before starting the server and logging in. Player actions are checked
 * on the server through host status fields: song_id, stop, model, voice and song_list_id. Timers
 * are read from the gateway's music_sleep entry for host 36. A screen started by another is opened
 * from the started intent, and its result is passed back with returnResult.
 */
package com.belnovio.smarthome.module.device.music

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.build
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.timing.TimingWeekActivity
import com.belnovio.smarthome.support.StandIn
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MusicActivitiesTest {

    @Before
    fun setUp() {
        UserHomeCache.clearCache()
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /**
     * Server-side JSON of a music host, looked up by device id.
     */
    private fun host(id: String): JsonObject = StandIn.server!!.device("GW00000001", id)

    /**
     * Gives null when the status lacks the key, so a wait on it simply stays false.
     */
    private fun state(id: String, key: String) = host(id).getAsJsonObject("status")[key]?.asString

    /**
     * Timers of host 36 in the gateway's music_sleep object; gives an empty list when host 36 has
     * no array.
     */
    private fun timers(): List<JsonObject> = StandIn.server!!.gateway("GW00000001").getAsJsonObject("music_sleep")
        .getAsJsonArray("36")?.map { it.asJsonObject } ?: emptyList()

    /**
     * Opens the player on the host whose id is passed as INTENT_DEVICE.
     */
    private fun player(id: String) = open(MusicListActivity::class.java, Intent().putExtra(MusicListActivity.INTENT_DEVICE, id))

    /** The song shown as playing (the list rows carry the same id). */
    private fun playing(screen: Activity) =
        (screen.findViewById<View>(R.id.vArtist).parent as ViewGroup).findViewById<TextView>(R.id.vSongName).text.toString()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun tap(screen: Activity, id: Int) {
        // idle after the click lets the screen's reaction run before the next check.
        screen.findViewById<View>(id).performClick()
        idle()
    }

    private fun songs(screen: Activity) = screen.findViewById<RecyclerView>(R.id.vSongList)

    @Test
    fun playerPlaysPausesSkipsAndSetsOrderVolumeAndChannel() {
        val music = player("36")
        // Host 36 first lists the songs of its first channel.
        StandIn.waitUntil("songs") { texts(songs(music), R.id.vSongName) == listOf("晴天", "十年", "红豆") }
        assertEquals("背景音乐", text(music, R.id.vTitle))
        assertEquals(listOf("我的歌单", "SD卡"), listOf(text(music, R.id.vChannelFirst), text(music, R.id.vChannelSecond)))
        // The first channel starts out checked.
        assertTrue(music.findViewById<CompoundButton>(R.id.vChannelFirst).isChecked)
        // The shown song and volume come from the host's status: 晴天 at 15.
        StandIn.waitUntil("state shown") { playing(music) == "晴天" && text(music, R.id.vVolumeText) == "15" }

        // The click goes to the row's layoutContent; it plays row 1, song 102.
        clickRow(songs(music), 1, R.id.layoutContent)
        StandIn.waitUntil("song played") { state("36", "song_id") == "102" && playing(music) == "十年" }
        // After that song starts, stop holds "1"; the play/stop tap turns it to "0".
        assertEquals("1", state("36", "stop"))
        tap(music, R.id.vPlayStop)
        StandIn.waitUntil("paused") { state("36", "stop") == "0" }
        // Next moves to 103 and previous goes back to 102, each shown by name too.
        tap(music, R.id.vNextSong)
        StandIn.waitUntil("next song") { state("36", "song_id") == "103" && playing(music) == "红豆" }
        tap(music, R.id.vUpSong)
        StandIn.waitUntil("previous song") { state("36", "song_id") == "102" && playing(music) == "十年" }
        // One tap on vPlayOrder sets model to "2".
        tap(music, R.id.vPlayOrder)
        StandIn.waitUntil("random order") { state("36", "model") == "2" }

        // The listener is taken from the shadow and called by hand as a drag would call it: a
        // change marked fromUser, then the end of the touch; the server then gets voice "30".
        val volume = music.findViewById<SeekBar>(R.id.vVolumeProgress)
        val seek = shadowOf(volume).onSeekBarChangeListener
        volume.progress = 30
        seek.onProgressChanged(volume, 30, true)
        seek.onStopTrackingTouch(volume)
        StandIn.waitUntil("volume") { state("36", "voice") == "30" }
        // Tapping the volume icon mutes: voice "0" on the server and "0" on screen.
        tap(music, R.id.vVolumeImg)
        StandIn.waitUntil("muted") { state("36", "voice") == "0" && text(music, R.id.vVolumeText) == "0" }

        // The second channel shows its own list and sends song_list_id "2".
        tap(music, R.id.vChannelSecond)
        StandIn.waitUntil("second channel") { texts(songs(music), R.id.vSongName) == listOf("雨的印记") }
        StandIn.waitUntil("channel sent") { state("36", "song_list_id") == "2" }
    }

    @Test
    fun songsAreDeletedAndTheHostRenamed() {
        val music = player("36")
        StandIn.waitUntil("songs") { texts(songs(music), R.id.vSongName) == listOf("晴天", "十年", "红豆") }
        // Deleting the third row leaves the first two songs.
        row(songs(music), 2).findViewById<View>(R.id.vDelete).performClick()
        StandIn.waitUntil("song deleted") { texts(songs(music), R.id.vSongName) == listOf("晴天", "十年") }

        // Tapping the title opens the rename input; the new name shows on screen and is saved as
        // the host's dev_name.
        tap(music, R.id.vTitle)
        enterText(music, "客厅音乐")
        StandIn.waitUntil("renamed") { text(music, R.id.vTitle) == "客厅音乐" }
        assertEquals("客厅音乐", host("36")["dev_name"].asString)
    }

    @Test
    fun anOfflineHostWithOneSongListShowsItsBanner() {
        // Host 37 is offline and has one song list.
        val offline = player("37")
        StandIn.waitUntil("songs") { texts(songs(offline), R.id.vSongName) == listOf("夜曲", "江南") }
        assertEquals("超脑音乐", text(offline, R.id.vTitle))
        // The musicOnline banner is shown for the offline host.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.musicOnline).visibility)
        // With one song list there is no second channel.
        assertEquals(View.GONE, offline.findViewById<View>(R.id.vChannelSecond).visibility)

    }

    @Test
    fun withoutAHostThePlayerSaysSo() {
        // Removes every gateway device whose dev_type starts with "0B", so no music host is left
        // and the player shows the 没有音乐主机 toast.
        editGateway { g -> g.getAsJsonArray("devices").removeAll { it.asJsonObject["dev_type"].asString.startsWith("0B") } }
        player("36")
        StandIn.waitUntil("told") { ShadowToast.getTextOfLatestToast() == "没有音乐主机" }
    }

    @Test
    fun switchingTheHostPicksAnotherRoomsHost() {
        val music = player("36")
        StandIn.waitUntil("songs") { texts(songs(music), R.id.vSongName).size == 3 }
        // switchBtn starts SwitchMusicActivity, and that started intent is then opened.
        tap(music, R.id.switchBtn)
        val intent = started(music, SwitchMusicActivity::class.java)
        val switch = open(SwitchMusicActivity::class.java, intent)
        val tabs = switch.findViewById<TabLayout>(R.id.devTab)
        val grid = switch.findViewById<RecyclerView>(R.id.vRoomList)
        // Tabs are rooms, and the grid lists the hosts of the selected tab; the first tab shown
        // lists 背景音乐.
        StandIn.waitUntil("rooms") { tabs.tabCount > 1 && texts(grid, R.id.vTitle) == listOf("背景音乐") }
        // Finds the 主卧 tab by its text; first() throws if there is none.
        val bedroom = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "主卧" }
        tabs.getTabAt(bedroom)!!.select()
        StandIn.waitUntil("bedroom hosts") { texts(grid, R.id.vTitle) == listOf("超脑音乐") }
        // Choosing a host finishes the screen with result code 11 and DEVICE_NAME false.
        clickRow(grid, 0)
        assertTrue(switch.isFinishing)
        assertEquals(11, shadowOf(switch).resultCode)
        assertFalse(shadowOf(switch).resultIntent.getBooleanExtra(SwitchMusicActivity.DEVICE_NAME, true))

        // Given the result, the player switches to host 37; runCatching turns a failed read of the
        // list into null, so the wait keeps going.
        returnResult(music, intent, switch)
        StandIn.waitUntil("other host") {
            text(music, R.id.vTitle) == "超脑音乐" && runCatching { texts(songs(music), R.id.vSongName) }.getOrNull() == listOf("夜曲", "江南")
        }
        // The chosen host id is kept in UserHomeCache.switchMusicDevId.
        assertEquals("37", UserHomeCache.switchMusicDevId)

        // Back just hands the current name back.
        val again = open(SwitchMusicActivity::class.java, Intent().putExtra(SwitchMusicActivity.CHOOSE_DEVID, "37"))
        // Back also finishes with code 11, but with DEVICE_NAME true.
        tap(again, R.id.vReturn)
        assertEquals(11, shadowOf(again).resultCode)
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra(SwitchMusicActivity.DEVICE_NAME, false))
    }

    /**
     * A long press on a host row starts MusicSleepActivity. It is built with build() so the caller
     * keeps the controller for a later pause and resume.
     */
    private fun sleepPage(): ActivityController<MusicSleepActivity> {
        val switch = open(SwitchMusicActivity::class.java, Intent().putExtra(SwitchMusicActivity.CHOOSE_DEVID, "36"))
        val grid = switch.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("hosts") { texts(grid, R.id.vTitle) == listOf("背景音乐") }
        row(grid, 0).performLongClick()
        idle()
        return build(MusicSleepActivity::class.java, started(switch, MusicSleepActivity::class.java))
    }

    /**
     * Only children that contain vTimeWiFi count as timer rows; the wait needs exactly count of
     * them, zero included.
     */
    private fun timerRows(page: Activity, count: Int): RecyclerView {
        val list = page.findViewById<RecyclerView>(R.id.vWiFiTimRv)
        StandIn.waitUntil("$count timers") {
            (0 until list.childCount).count { list.getChildAt(it).findViewById<View>(R.id.vTimeWiFi) != null } == count
        }
        return list
    }

    @Test
    fun sleepTimersAreListedSwitchedAndDeleted() {
        // Host 36 starts with one timer, 07:00:00-23:00:00 on weekdays; spaces are removed from
        // the day text before it is compared.
        val page = sleepPage().get()
        val row = timerRows(page, 1).getChildAt(0)
        assertEquals("07:00:00-23:00:00", row.findViewById<TextView>(R.id.vTimeWiFi).text.toString())
        assertEquals("周一周二周三周四周五", row.findViewById<TextView>(R.id.vConditionWiFi).text.toString().replace(" ", ""))
        // The switch sets enable to "0"; the row is looked up again before the second tap turns it
        // back to "1".
        row.findViewById<CompoundButton>(R.id.vSwitchWiFi).performClick()
        StandIn.waitUntil("timer off") { timers().single()["enable"].asString == "0" }
        timerRows(page, 1).getChildAt(0).findViewById<CompoundButton>(R.id.vSwitchWiFi).performClick()
        StandIn.waitUntil("timer on") { timers().single()["enable"].asString == "1" }

        // vMoveLayout asks to delete, and vOK in the decor view confirms; the server list then
        // empties and no rows remain.
        timerRows(page, 1).getChildAt(0).findViewById<View>(R.id.vMoveLayout).performClick()
        idle()
        page.window.decorView.findViewById<View>(R.id.vOK).performClick()
        StandIn.waitUntil("deleted") { timers().isEmpty() }
        timerRows(page, 0)
    }

    /**
     * The item opens the picker, the hour and minute LoopViews are set by position and committed;
     * for example, 8 and 30 are saved as "08:30".
     */
    private fun pickTime(screen: Activity, item: Int, hour: Int, minute: Int) {
        tap(screen, item)
        val decor = screen.window.decorView
        decor.findViewById<LoopView>(R.id.vWiFiHour).setCurrentPosition(hour)
        decor.findViewById<LoopView>(R.id.vWiFiMinute).setCurrentPosition(minute)
        decor.findViewById<View>(R.id.layoutCommit).findViewById<View>(R.id.vCommit).performClick()
        idle()
    }

    @Test
    fun aWakeAndSleepTimerNeedsDaysAndBothTimes() {
        // The controller is kept so the page can be paused and resumed after the add.
        val controller = sleepPage()
        val page = controller.get()
        timerRows(page, 1)
        tap(page, R.id.vWiFiAdd)
        val add = open(MusicAddTimingActivity::class.java, started(page, MusicAddTimingActivity::class.java))
        // Commit checks in this order: days, then wake time, then sleep time, and each missing one
        // shows its own toast.
        tap(add, R.id.vCommit)
        assertEquals(add.getString(R.string.music_voice_select_date), ShadowToast.getTextOfLatestToast())

        tap(add, R.id.vDate)
        val weekIntent = started(add, TimingWeekActivity::class.java)
        val week = open(TimingWeekActivity::class.java, weekIntent)
        val days = week.findViewById<RecyclerView>(R.id.vList)
        // Rows 5 and 6 of the week list are chosen and are saved as week_day ["6","7"].
        clickRow(days, 5)
        clickRow(days, 6)
        tap(week, R.id.vSave)
        returnResult(add, weekIntent, week)
        tap(add, R.id.vCommit)
        assertEquals(add.getString(R.string.music_voice_open_time), ShadowToast.getTextOfLatestToast())
        pickTime(add, R.id.vOpenDate, 8, 30)
        tap(add, R.id.vCommit)
        assertEquals(add.getString(R.string.music_voice_close_time), ShadowToast.getTextOfLatestToast())
        pickTime(add, R.id.vCloseDate, 22, 0)
        // With both times set, commit finishes the screen and appends a timer with dev_type
        // 0B0101.
        tap(add, R.id.vCommit)
        StandIn.waitUntil("added") { add.isFinishing }
        val added = timers().last()
        assertEquals(listOf("08:30", "22:00", "[\"6\",\"7\"]"),
            listOf(added["wake_up_time"].asString, added["sleep_time"].asString, added["week_day"].toString()))
        assertEquals("0B0101", added["dev_type"].asString)

        // An existing timer opens with its values and saves as an edit.
        controller.pause().resume()
        // The first row opens the editor with that timer's values. Only the wake time is changed
        // to 06:45; the sleep time 23:00:00 and days 1 to 5 stay, so the save edits that timer
        // rather than adding one.
        timerRows(page, 2).getChildAt(0).performClick()
        idle()
        val edit = open(MusicAddTimingActivity::class.java, started(page, MusicAddTimingActivity::class.java))
        pickTime(edit, R.id.vOpenDate, 6, 45)
        tap(edit, R.id.vCommit)
        StandIn.waitUntil("edited") { timers().first()["wake_up_time"].asString == "06:45" }
        assertEquals(listOf("23:00:00", "[\"1\",\"2\",\"3\",\"4\",\"5\"]"),
            listOf(timers().first()["sleep_time"].asString, timers().first()["week_day"].toString()))
    }
}
