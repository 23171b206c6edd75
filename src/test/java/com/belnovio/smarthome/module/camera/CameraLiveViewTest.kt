/*
 * Drives the camera live-view screen and the camera screen with its time-axis and aim-position
 * fragments under Robolectric. CameraSession supplies the logged-in app state and ends it in
 * tearDown. The camera's side is steered through StandInSettings properties for what is on the
 * LAN, the login answer and the channel count, which tearDown clears. setUpCamera reaches the
 * add-camera screen the way a user does, from the router set-up screen's list of configured
 * cameras, and next() pops the screen each step starts. Dialogs of the dialog library are worked
 * through DefenseBoxScreens' newest, settle and waitDialogsClosed.
 */
package com.belnovio.smarthome.module.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.camera.add.ActivityGuideDeviceWifiConfig
import com.belnovio.smarthome.module.camera.add.AddCameraActivity
import com.belnovio.smarthome.module.camera.show.AimListFragment
import com.belnovio.smarthome.module.camera.show.CameraActivity
import com.belnovio.smarthome.module.camera.show.TimeAxisFragment
import com.belnovio.smarthome.module.camerav380.show.CameraShowActivity
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.support.CameraSession
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.SessionActivity
import com.belnovio.smarthome.support.StandIn
import com.lib.funsdk.support.FunSupport
import com.lib.funsdk.support.StandInSettings
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The FunSDK camera's live view, and the camera screen with its time axis and aim positions. */
@RunWith(RobolectricTestRunner::class)
class CameraLiveViewTest {
    /**
     * The same serial goes into PROP_LAN and is expected in the live-view intent, so the camera
     * found on the LAN is the one opened.
     */
    private val sn = "2a0fa7d09a7e0575"

    @Before fun setUp() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )

    @After fun tearDown() {
        listOf(StandInSettings.PROP_LAN, StandInSettings.PROP_LOGIN, StandInSettings.PROP_CHANNELS)
            .forEach { System.clearProperty(it) }
        CameraSession.end()
    }

    private fun next(activity: Activity): Intent {
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** The camera set up earlier, opened from the router set-up screen's list of them. */
    private fun setUpCamera(): AddCameraActivity {
        val guide = CameraSession.open(ActivityGuideDeviceWifiConfig::class.java)
        // Tapping the configured-devices link starts AddCameraActivity, which is then built from
        // that intent.
        guide.findViewById<View>(R.id.textWifiSettedDevices).performClick()
        return Robolectric.buildActivity(AddCameraActivity::class.java, next(guide)).setup().get()
    }

    @Test
    fun liveViewLogsInAndPlaysTheChosenChannel() {
        // With this serial on the LAN and four channels reported, the add screen goes straight on
        // to the live view.
        System.setProperty(StandInSettings.PROP_LAN, sn)
        System.setProperty(StandInSettings.PROP_CHANNELS, "4")
        val add = setUpCamera()
        val intent = next(add)
        assertEquals(ActivityGuideDeviceCamera::class.java.name, intent.component!!.className)
        assertEquals(sn, intent.getStringExtra(ActivityGuideDeviceCamera.INTENT_DEV_SN))
        val live = Robolectric.buildActivity(ActivityGuideDeviceCamera::class.java, intent).setup().get()
        val state = live.findViewById<TextView>(R.id.textVideoStat)
        // Waits until the status text is shown and reads the opening text.
        StandIn.waitUntil("playing") { state.isShown && state.text.toString() == "打开中..." }
        val stream = live.findViewById<TextView>(R.id.textStreamStat)
        assertEquals("主码流", stream.text.toString())
        // The stream button switches the stream label from one value to the other.
        live.findViewById<View>(R.id.btnStream).performClick()
        assertEquals("辅码流", stream.text.toString())
        // label, multi-channel preview, then one button per channel
        val channels = live.findViewById<LinearLayout>(R.id.layoutChannelBtn)
        // With PROP_CHANNELS at 4, that is 1 + 1 + 4 = 6 children.
        assertEquals(6, channels.childCount)
        // The button with ID 1002 makes channel 2 the device's CurrChannel.
        channels.findViewById<View>(1002).performClick()
        assertEquals(2, FunSupport.getInstance().findDeviceBySn(sn).CurrChannel)
        assertTrue(live.supportFragmentManager.findFragmentByTag("device") is DeviceFragment)
        CameraSession.assertNoCrash()
    }

    @Test
    fun offlineCameraOrRefusedLoginIsShown() {
        val add = setUpCamera()
        // Without PROP_LAN the camera is not found, so the add screen shows the offline toast and
        // starts nothing.
        StandIn.waitUntil("offline") { ShadowToast.getTextOfLatestToast() == add.getString(R.string.device_stauts_offline) }
        assertEquals(null, shadowOf(add).peekNextStartedActivity())

        System.setProperty(StandInSettings.PROP_LAN, "sn-refusing")
        // PROP_LOGIN sets the login's answer code. The wait below only needs the toast to change
        // away from the offline text.
        System.setProperty(StandInSettings.PROP_LOGIN, "-11301")
        val live = Robolectric.buildActivity(ActivityGuideDeviceCamera::class.java,
            Intent().putExtra(ActivityGuideDeviceCamera.INTENT_DEV_SN, "sn-refusing")).setup().get()
        StandIn.waitUntil("login refused") { ShadowToast.getTextOfLatestToast() != add.getString(R.string.device_stauts_offline) }
        assertFalse(live.findViewById<View>(R.id.textVideoStat).isShown)
        CameraSession.assertNoCrash()
    }

    @Test
    fun cameraScreenSwitchesTimeAxisAndAimPositions() {
        val camera = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val axis = camera.supportFragmentManager.fragments.filterIsInstance<TimeAxisFragment>().single()
        // The axis row starts with 24 children.
        assertEquals(24, axis.view!!.findViewById<LinearLayout>(R.id.ll_axis).childCount)

        // Switching to aim positions retitles the screen and hides the time-axis fragment.
        camera.findViewById<View>(R.id.ll_aim).performClick()
        DefenseBoxScreens.settle()
        assertEquals(camera.getString(R.string.camera_all_position_title), camera.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(axis.isHidden)
        val aim = camera.supportFragmentManager.fragments.filterIsInstance<AimListFragment>().single()
        val grid = aim.view!!.findViewById<RecyclerView>(R.id.aim_recycler)
        // settle runs inside the wait so the grid's layout passes happen between checks; position
        // 0 is the cell for adding.
        StandIn.waitUntil("add cell") { DefenseBoxScreens.settle(); grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        DefenseBoxScreens.settle()
        assertTrue(shownInDialog(camera, R.id.et_input))
        // Naming the position in the input dialog and pressing OK adds it as the grid's second
        // cell.
        DefenseBoxScreens.run {
            (camera.newest(R.id.et_input) as EditText).setText("大门")
            camera.newest(R.id.tv_ok).performClick()
            camera.waitDialogsClosed()
        }
        StandIn.waitUntil("position added") { DefenseBoxScreens.settle(); grid.findViewHolderForAdapterPosition(1) != null }
        assertEquals("大门", grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_aim).text.toString())

        // Back on playback, the axis is shown again and the aim list hidden. The date starts as
        // today in yyyy-MM-dd.
        camera.findViewById<View>(R.id.ll_play_back).performClick()
        DefenseBoxScreens.settle()
        assertEquals(camera.getString(R.string.camera_time_axis_title), camera.findViewById<TextView>(R.id.tv_name).text.toString())
        assertFalse(axis.isHidden)
        assertTrue(aim.isHidden)
        val date = axis.view!!.findViewById<TextView>(R.id.tv_date)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        assertEquals(today, date.text.toString())
        date.performClick()
        DefenseBoxScreens.settle()
        assertTrue(shownInDialog(camera, R.id.lv_month))
        DefenseBoxScreens.run {
            // Cancelling the date dialog leaves the date unchanged.
            camera.newest(R.id.tv_cancel).performClick()
            camera.waitDialogsClosed()
        }
        assertEquals(today, date.text.toString())
        /** Picks the month and day wheels' positions in the date dialog and presses OK. */
        fun pick(month: Int, day: Int) = DefenseBoxScreens.run {
            date.performClick()
            settle()
            (camera.newest(R.id.lv_month) as LoopView).setCurrentPosition(month)
            (camera.newest(R.id.lv_day) as LoopView).setCurrentPosition(day)
            camera.newest(R.id.tv_commit).performClick()
            camera.waitDialogsClosed()
        }
        // Wheel positions count from 0, so month 1 and day 27 give 02-28 of the current year.
        pick(1, 27)
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}-02-28", date.text.toString())
        // the day wheel goes up to the 31st
        pick(0, 30)
        // Positions 0 and 30 give 01-31.
        assertEquals("${Calendar.getInstance().get(Calendar.YEAR)}-01-31", date.text.toString())
    }

    /** Whether a dialog of the dialog library shows a view with [id]. */
    private fun shownInDialog(activity: Activity, id: Int) = DefenseBoxScreens.run { activity.window.decorView.all(id) }.any { it.isShown }

    @Test
    fun allDevicesScreenHostsTheDeviceList() {
        // Opening SessionActivity through CameraSession sets up the state from which the device
        // list loads the default room.
        CameraSession.open(SessionActivity::class.java)
        val show = Robolectric.buildActivity(CameraShowActivity::class.java).setup().get()
        val devices = show.supportFragmentManager.findFragmentByTag("device") as DeviceFragment
        // Hosted in this screen, the device fragment hides its top bar, both in its flag and in
        // its view.
        assertFalse(devices.layoutTopVisible)
        assertEquals(View.GONE, devices.view!!.findViewById<View>(R.id.layoutTop).visibility)
        StandIn.waitUntil("the default room's devices") { devices.roomDevList.isNotEmpty() }
    }
}
