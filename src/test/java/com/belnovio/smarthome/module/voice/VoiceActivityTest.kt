/*
 * Tests the voice screens: spoken commands and their answers, the help and test screens, and
 * rebinding the commands of an offline voice panel. Recognition returns the text in the system
 * property StandInSettings.PROP_TEXT, which say sets before tapping the microphone and tearDown
 * clears. Launched screens are read with next and built with Robolectric from that same intent.
 * Each test starts the StandIn server, logs in, and grants the audio, phone state and storage
 * permissions first.
 */
package com.belnovio.smarthome.module.voice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.module.scene.ChooseSceneListActivity
import com.belnovio.smarthome.module.voice.demo.TestVoiceActivity
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.iflytek.cloud.StandInSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @After
    fun tearDown() {
        // Cleared so that a later test does not start with text left over from this one.
        System.clearProperty(StandInSettings.PROP_TEXT)
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Waits until the activity has started another screen, then consumes that intent, so each call
     * returns the next new one.
     */
    private fun next(activity: Activity): Intent {
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The bubbles of the conversation, the user's marked with ">". */
    private fun bubbles(voice: Activity): List<String> =
        (voice.findViewById<RecyclerView>(R.id.vList).adapter as SpeakTextAdapter).list.map { (if (it.isSpeak) ">" else "") + it.content }

    /** Says [text] after a tap on the microphone and waits for the app's answer. */
    private fun say(voice: Activity, text: String): String {
        // Each command adds two bubbles, the user's sentence and then the app's reply. For
        // example, with 3 bubbles before, the sentence is at index 3 and the returned reply at
        // index 4.
        System.setProperty(StandInSettings.PROP_TEXT, text)
        val before = bubbles(voice).size
        voice.findViewById<View>(R.id.vStartSpeech).performClick()
        StandIn.waitUntil("answer to $text") { bubbles(voice).size == before + 2 }
        assertEquals(">$text", bubbles(voice)[before])
        return bubbles(voice)[before + 1]
    }

    /**
     * The dev_state of the Wi-Fi device with this dev_id in the server's home data.
     */
    private fun wifiState(id: String) = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }
        .first { it["dev_id"].asString == id }["state"].asJsonObject["dev_state"].asString

    @Test
    fun spokenCommandsRunAndTheAnswerIsShown() {
        // Nothing said when the screen opens: the hints, then the recogniser's complaint.
        val voice = Robolectric.buildActivity(VoiceActivity::class.java).setup().get()
        StandIn.waitConnected()
        // No text property is set yet, so the first recognition yields only the no-speech bubble.
        StandIn.waitUntil("silence") { bubbles(voice) == listOf("没有检测到说话 (no speech)") }

        val ok = voice.getString(R.string.voice_start_speak_ok_tips)
        assertEquals(ok, say(voice, "我回家了"))
        // A scene command is also logged on the gateway as a message naming the scene.
        assertTrue(StandIn.server!!.gateway("GW00000001")["messages"].asJsonArray.any { it.asJsonObject["msg_content"].asString == "语音执行情景：回家" })
        // A sentence that matches nothing is echoed back after 没有听懂：.
        assertEquals("没有听懂：跳个舞", say(voice, "跳个舞"))

        // A Wi-Fi plug named in the sentence is switched directly.
        assertEquals(ok, say(voice, "打开卧室插座"))
        StandIn.waitUntil("plug on") { wifiState("W2") == "01" }
        // Naming the plug without a verb gets the error tip rather than running a command.
        assertEquals(voice.getString(R.string.voice_start_speak_error_tips), say(voice, "卧室插座"))
    }

    @Test
    fun helpAndTestScreensAreReachedFromTheHelpButton() {
        val voice = Robolectric.buildActivity(VoiceActivity::class.java).setup().get()
        StandIn.waitConnected()
        voice.findViewById<View>(R.id.vHelp).performClick()
        val help = Robolectric.buildActivity(VoiceHelpActivity::class.java, next(voice)).setup().get()
        val examples = help.findViewById<RecyclerView>(R.id.vList)
        // The help list shows five examples, and the first is checked by its text.
        StandIn.waitUntil("examples") { examples.childCount == 5 }
        assertEquals("打开大灯", (examples.getChildAt(0) as TextView).text.toString())

        // A long press on the help button opens the test screen instead.
        voice.findViewById<View>(R.id.vHelp).performLongClick()
        val test = Robolectric.buildActivity(TestVoiceActivity::class.java, next(voice)).setup().get()
        System.setProperty(StandInSettings.PROP_TEXT, "我回家了")
        test.findViewById<View>(R.id.btn_startspeech).performClick()
        // ShadowToast.showedToast matches any toast shown so far, not only the latest. The
        // expected playback text ends in a space.
        StandIn.waitUntil("command sent") { ShadowToast.showedToast("收到命令") }
        assertEquals("我回家了", test.findViewById<EditText>(R.id.et_input).text.toString())
        test.findViewById<View>(R.id.btn_startspeektext).performClick()
        StandIn.waitUntil("spoken") { ShadowToast.showedToast("播放完成 ") }
    }

    @Test
    fun offlineVoicePanelCommandsAreRebound() {
        val home = Robolectric.buildActivity(VoiceHelpActivity::class.java).setup().get()
        StandIn.waitConnected()
        // start launches the config screen for panel 40 from the help screen, and the test builds
        // it from the captured intent.
        VoiceConfigActivity.start(home, "40")
        val config = Robolectric.buildActivity(VoiceConfigActivity::class.java, next(home)).setup().get()
        val list = config.findViewById<RecyclerView>(R.id.vList)
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        // Two commands load. The wait includes the second row's target name, since it is filled in
        // after the row appears.
        StandIn.waitUntil("commands") { list.childCount == 2 && row(1, R.id.vObjName) == "回家" }
        assertEquals(listOf("打开客厅主灯", "客厅主灯"), listOf(row(0, R.id.vVoiceName), row(0, R.id.vObjName)))

        // The scene command gets another scene.
        list.getChildAt(1).findViewById<View>(R.id.layoutContent).performClick()
        val request = next(config)
        val scenes = Robolectric.buildActivity(ChooseSceneListActivity::class.java, request).setup().get()
        val grid = scenes.findViewById<RecyclerView>(R.id.vSceneList)
        StandIn.waitUntil("scenes") { grid.childCount == 3 }
        grid.getChildAt(1).performClick()
        // The chosen scene's result code and intent are fed back to the config screen as the
        // answer to its request.
        shadowOf(config).receiveResult(request, shadowOf(scenes).resultCode, shadowOf(scenes).resultIntent)
        StandIn.waitUntil("rebound") { row(1, R.id.vObjName) == "离家" }

        // The device command is cleared.
        list.getChildAt(0).findViewById<View>(R.id.vDelete).performClick()
        config.window.decorView.findViewById<View>(R.id.vOK).performClick()
        // The delete confirmation gets a second of looper time before the cleared target is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", row(0, R.id.vObjName))

        // Leaving with changes asks to save them.
        config.findViewById<View>(R.id.voiceTitle).findViewById<View>(R.id.vReturn).performClick()
        config.window.decorView.findViewById<View>(R.id.vOK).performClick()
        StandIn.waitUntil("saved") { config.isFinishing }
        assertEquals("修改语音配置成功", ShadowToast.getTextOfLatestToast())
        val saved = StandIn.server!!.gateway("GW00000001")["voice_config"].asJsonObject["40"].asJsonArray.map { it.asJsonObject }
        // The saved config for panel 40 keeps both commands: the first with an empty dev_scen_id,
        // the second bound to scene 2.
        assertEquals(listOf("0101" to "", "0301" to "2"), saved.map { it["voice_cmd"].asString to it["dev_scen_id"].asString })
    }
}
