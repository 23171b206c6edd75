package com.belnovio.smarthome.module.device

import android.content.Intent
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.device.music.MusicListActivity
import com.belnovio.smarthome.module.device.music.SwitchMusicActivity
import com.belnovio.smarthome.module.device.music.MusicSleepActivity
import com.belnovio.smarthome.module.device.music.MusicAddTimingActivity
import org.robolectric.shadows.ShadowToast
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.returnResult
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.views
import com.belnovio.smarthome.support.StandIn
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The music player of a music host and the switch to another host. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {
    private val sn = "GW00000001"

    @After fun tearDown() = DeviceScreens.close()

    private fun status(devId: String, key: String) = StandIn.server!!.device(sn, devId)!!.getAsJsonObject("status").get(key).asString

    /** The song the player shows above its song list (the list's rows use the same id). */
    private fun song(player: MusicListActivity) = views(player.window.decorView)
        .first { it.id == R.id.vSongName && generateSequence(it.parent) { p -> p.parent }.none { p -> p is RecyclerView } }
        .let { (it as TextView).text.toString() }

    private fun openPlayer(): MusicListActivity {
        DeviceScreens.open(MainActivity::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), MusicListActivity::class.java)
            .putExtra(MusicListActivity.INTENT_DEVICE, "36")
        val player = DeviceScreens.open(MusicListActivity::class.java, intent)
        StandIn.waitUntil("song shown") { idle(); song(player) == "晴天" }
        return player
    }

    @Test
    fun playsPausesSkipsAndSetsOrderAndVolume() {
        val player = openPlayer()
        player.findViewById<android.view.View>(R.id.vPlayStop).performClick()
        StandIn.waitUntil("playing") { status("36", "stop") == "1" }
        player.findViewById<android.view.View>(R.id.vNextSong).performClick()
        StandIn.waitUntil("next song") { status("36", "song_id") == "102" }
        StandIn.waitUntil("its name shown") { idle(); song(player) == "十年" }
        player.findViewById<android.view.View>(R.id.vPlayOrder).performClick()
        StandIn.waitUntil("order changed") { status("36", "model") != "1" }
        val volume = player.findViewById<SeekBar>(R.id.vVolumeProgress)
        volume.progress = 30
        shadowOf(volume).onSeekBarChangeListener.onStopTrackingTouch(volume)
        StandIn.waitUntil("volume") { status("36", "voice") == "30" }
        player.findViewById<android.view.View>(R.id.vPlayStop).performClick()
        StandIn.waitUntil("paused") { status("36", "stop") == "0" }
    }

    @Test
    fun switchesToAnotherMusicHost() {
        val player = openPlayer()
        player.findViewById<android.view.View>(R.id.switchBtn).performClick()
        val intent = started(player, SwitchMusicActivity::class.java)
        val chooser = DeviceScreens.open(SwitchMusicActivity::class.java, intent)
        val tabs = chooser.findViewById<TabLayout>(R.id.devTab)
        StandIn.waitUntil("room tabs") { idle(); tabs.tabCount > 1 }
        (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text.toString() == "主卧" }.let { tabs.getTabAt(it)!!.select() }
        val hosts = chooser.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("bedroom host") { texts(hosts, R.id.vTitle) == listOf("超脑音乐") }
        row(hosts, 0).performClick()
        StandIn.waitUntil("chosen") { idle(); chooser.isFinishing }
        assertEquals(11, shadowOf(chooser).resultCode)
        returnResult(player, intent, chooser)
        StandIn.waitUntil("host switched") { idle(); player.findViewById<TextView>(R.id.vTitle).text.toString() == "超脑音乐" }
    }

    @Test
    fun listsTheHostsSleepTimersAndChecksANewOne() {
        val player = openPlayer()
        player.findViewById<android.view.View>(R.id.switchBtn).performClick()
        val chooser = DeviceScreens.open(SwitchMusicActivity::class.java, started(player, SwitchMusicActivity::class.java))
        val hosts = chooser.findViewById<RecyclerView>(R.id.vRoomList)
        StandIn.waitUntil("living room host") { texts(hosts, R.id.vTitle) == listOf("背景音乐") }
        row(hosts, 0).performLongClick()
        StandIn.waitUntil("timers opened") { idle(); shadowOf(chooser).peekNextStartedActivity() != null }
        val timers = DeviceScreens.open(MusicSleepActivity::class.java, started(chooser, MusicSleepActivity::class.java))
        val list = timers.findViewById<RecyclerView>(R.id.vWiFiTimRv)
        StandIn.waitUntil("the timer listed") { idle(); list.adapter!!.itemCount == 1 }
        timers.findViewById<android.view.View>(R.id.vWiFiAdd).performClick()
        val add = DeviceScreens.open(MusicAddTimingActivity::class.java, started(timers, MusicAddTimingActivity::class.java))
        add.findViewById<android.view.View>(R.id.vCommit).performClick()
        assertEquals(add.getString(R.string.music_voice_select_date), ShadowToast.getTextOfLatestToast())
        assertEquals(1, StandIn.server!!.gateway(sn)!!.getAsJsonObject("music_sleep").getAsJsonArray("36").size())
    }
}
