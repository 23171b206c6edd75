/*
 * Covers a camera's login, the live view it opens, and the search, listing and playback of its
 * recordings. Each test starts from a SessionActivity opened by CameraSession, with the static
 * login handle cleared and PROP_LOGIN_RESULT at 256, the answer under which login opens the live
 * view. Tests change that property, PROP_LOGIN_CAMTYPE or PROP_RECORDS to steer what the camera
 * answers. login() calls DeviceLoginManager.loginDevice2 directly. player() and recordList() build
 * each following screen from the intent its predecessor started, so the order is login, live view,
 * search, list, playback.
 */
package com.belnovio.smarthome.module.camerav380

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.camera.show.CameraActivity
import com.belnovio.smarthome.module.camerav380.show.CameraShowActivity
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.module.camerav380.v380.LocalDefines
import com.belnovio.smarthome.module.camerav380.v380.NVPlayerPlayActivity
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.support.CameraSession
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.SessionActivity
import com.belnovio.smarthome.support.StandIn
import com.macrovideo.sdk.StandInSettings
import com.macrovideo.sdk.media.NVMediaPlayer
import com.macrovideo.sdk.objects.DeviceInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The live view a camera's login opens, and the search and play of its recordings. */
@RunWith(RobolectricTestRunner::class)
class CameraPlayerTest {
    private lateinit var session: SessionActivity

    @Before fun setUp() {
        // The handle is static and outlives a test; clearing it means the later waits on it only
        // see this test's login.
        LocalDefines.Device_LoginHandle = null
        System.setProperty(StandInSettings.PROP_LOGIN_RESULT, "256")
        session = CameraSession.open(SessionActivity::class.java)
    }

    @After fun tearDown() = CameraSession.end()

    private fun next(activity: Activity): Intent {
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Logs in device 12345678 under the title 门口摄像头. When login succeeds, session starts the live
     * view, which next() then picks up.
     */
    private fun login() = DeviceLoginManager(session).loginDevice2(12345678, "门口摄像头", session, 0, "888888", "1")

    /** The live view, opened as a camera row opens it: after the camera's login. */
    private fun player(): NVPlayerPlayActivity {
        login()
        return Robolectric.buildActivity(NVPlayerPlayActivity::class.java, next(session)).setup().get()
    }

    @Test
    fun liveViewShowsTheCameraAndLeadsOn() {
        val player = player()
        assertEquals("门口摄像头", player.findViewById<TextView>(R.id.vTitle).text.toString())
        // The player view is added as the first child of the player layout.
        assertTrue(player.findViewById<FrameLayout>(R.id.layoutPlayer).getChildAt(0) is NVMediaPlayer)
        val devices = player.supportFragmentManager.findFragmentByTag("device") as DeviceFragment
        // Matches the "1" passed as the last argument of loginDevice2.
        assertEquals("1", devices.nVPlayerPlayRoomId)

        // Each of the three buttons starts one screen, taken off the queue before the next click.
        // Playback and all-devices carry the device's ID on.
        player.findViewById<View>(R.id.vPlayBack).performClick()
        val search = next(player)
        assertEquals(VideoTimeActivity::class.java.name, search.component!!.className)
        assertEquals(12345678, search.getParcelableExtra<DeviceInfo>(VideoTimeActivity.INTENT_DEVICE)!!.nDevID)
        player.findViewById<View>(R.id.vTimeAxis).performClick()
        assertEquals(CameraActivity::class.java.name, next(player).component!!.className)
        player.findViewById<View>(R.id.vAllDevice).performClick()
        val all = next(player)
        assertEquals(CameraShowActivity::class.java.name, all.component!!.className)
        assertEquals(12345678, all.getParcelableExtra<DeviceInfo>(CameraShowActivity.INTENT_DEVICE_INFO)!!.nDevID)
        CameraSession.assertNoCrash()
    }

    @Test
    fun loginAnswersOtherThanSuccessAreExplained() {
        // Camera type 1 makes login stop with a toast and start nothing.
        System.setProperty(StandInSettings.PROP_LOGIN_CAMTYPE, "1")
        login()
        StandIn.waitUntil("panorama refused") { ShadowToast.getTextOfLatestToast() == "全景摄像头暂不支持" }
        assertEquals(null, shadowOf(session).peekNextStartedActivity())
        // Each listed code must show its own message in an alert. Alerts pile up, so each wait
        // checks only the latest.
        mapOf(
            -257 to R.string.alert_connect_tips, -259 to R.string.notice_Result_VerifyFailed,
            -260 to R.string.notice_Result_UserNoExist, -262 to R.string.notice_Result_Old_Version
        ).forEach { (code, message) ->
            System.setProperty(StandInSettings.PROP_LOGIN_RESULT, code.toString())
            login()
            StandIn.waitUntil("alert $code") {
                ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == session.getString(message)
            }
        }
        // A code not in that list, such as -300, is reported in the alert's title, ending with the
        // connect-server-failed text in parentheses.
        System.setProperty(StandInSettings.PROP_LOGIN_RESULT, "-300")
        login()
        StandIn.waitUntil("alert -300") {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title.toString()
                .endsWith("(" + session.getString(R.string.notice_Result_ConnectServerFailed) + ")")
        }
        assertEquals(null, shadowOf(session).peekNextStartedActivity())
        CameraSession.assertNoCrash()
    }

    /** The recordings found on the camera's card, as the live view's playback button finds them. */
    private fun recordList(): VideoListActivity {
        val player = player()
        player.findViewById<View>(R.id.vPlayBack).performClick()
        val search = Robolectric.buildActivity(VideoTimeActivity::class.java, next(player)).setup().get()
        // The search is only committed once the login handle is set.
        StandIn.waitUntil("camera logged in") { LocalDefines.Device_LoginHandle != null }
        search.findViewById<View>(R.id.vCommit).performClick()
        val list = next(search)
        // The toast is checked right after the list screen is started.
        assertEquals("搜索成功", ShadowToast.getTextOfLatestToast())
        return Robolectric.buildActivity(VideoListActivity::class.java, list).setup().get()
    }

    private fun VideoListActivity.row(name: String) = findViewById<RecyclerView>(R.id.vVideoList).row(name, R.id.vFileName)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun searchesTheRecordingsAndPlaysOne() {
        // the search runs from 0:00 to 23:00
        System.setProperty(StandInSettings.PROP_RECORDS, "rec_0800.mp4,08:00:05,90,2048;rec_2330.mp4,23:30:00,30,10")
        val list = recordList()
        // Only rec_0800.mp4 starts inside that window; rec_2330.mp4 at 23:30 falls outside, so
        // there is one row.
        assertEquals(1, list.findViewById<RecyclerView>(R.id.vVideoList).adapter!!.itemCount)
        val row = list.row("rec_0800.mp4")
        // 08:00:05 is shown without leading zeros.
        assertEquals("8点0分5秒", row.text(R.id.vStartTime))
        row.performClick()
        // Taken without waiting, since the click starts playback at once.
        val play = shadowOf(list).nextStartedActivity
        assertEquals(NVPlayerPlaybackActivity::class.java.name, play.component!!.className)
        val playback = Robolectric.buildActivity(NVPlayerPlaybackActivity::class.java, play).setup().get()
        assertEquals("rec_0800.mp4", playback.findViewById<TextView>(R.id.vTitle).text.toString())
        assertEquals("开始时间:8点0分5秒", playback.findViewById<TextView>(R.id.vStartTime).text.toString())
        assertEquals("时长:90秒", playback.findViewById<TextView>(R.id.vTimeLength).text.toString())
        CameraSession.assertNoCrash()
    }

    @Test
    fun recordRowsGiveLengthAndSizeInTheirUnits() {
        System.setProperty(StandInSettings.PROP_RECORDS,
            "a.mp4,01:00:00,45,500;b.mp4,02:00:00,90,1536;c.mp4,03:00:00,5400,3145728;d.mp4,04:00:00,600,209715200")
        val list = recordList()
        mapOf(
            "a.mp4" to ("时长:45秒" to "大小:500 B"), "b.mp4" to ("时长:1.5分" to "大小:2 KB"),
            "c.mp4" to ("时长:1.5时" to "大小:3.0 MB"), "d.mp4" to ("时长:10.0分" to "大小:200 MB")
        ).forEach { (name, shown) ->
            val row = list.row(name)
            // The record's name is the assertion message, so a failure names the row.
            assertEquals(name, shown.first, row.text(R.id.vTimeLength))
            assertEquals(name, shown.second, row.text(R.id.vFileSize))
        }
    }

    @Test
    fun playbackRefusesPanoramicCamerasAndFailedLogins() {
        System.setProperty(StandInSettings.PROP_RECORDS, "rec_0800.mp4,08:00:05,90,2048")
        val player = player()
        player.findViewById<View>(R.id.vPlayBack).performClick()
        val searchIntent = next(player)
        // the search screen's own login finds a panoramic camera
        System.setProperty(StandInSettings.PROP_LOGIN_CAMTYPE, "1")
        val search = Robolectric.buildActivity(VideoTimeActivity::class.java, searchIntent).setup().get()
        StandIn.waitUntil("camera logged in") { LocalDefines.Device_LoginHandle != null }
        search.findViewById<View>(R.id.vCommit).performClick()
        val list = Robolectric.buildActivity(VideoListActivity::class.java, next(search)).setup().get()
        list.row("rec_0800.mp4").performClick()
        // Playing a recording from a panoramic camera is refused with a toast, and nothing starts.
        assertEquals("不是正确的设备类型", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(list).peekNextStartedActivity())

        // With -257, a new search screen built from the same intent fails its own login and
        // reports it in a toast.
        System.setProperty(StandInSettings.PROP_LOGIN_RESULT, "-257")
        Robolectric.buildActivity(VideoTimeActivity::class.java, searchIntent).setup()
        StandIn.waitUntil("login failed") { ShadowToast.getTextOfLatestToast() == "设备登录失败" }
        CameraSession.assertNoCrash()
    }
}
