/*
 * Exercises the ways of putting a camera on Wi-Fi under Robolectric: the entry screens, the
 * camera-hotspot flow, the router smart-connection flow and the progress screens' timeout. setUp
 * swaps RxJava's computation scheduler for one TestScheduler. As a result, the screens'
 * count-downs move only when a test advances clock, and runUntil pairs that with idling the main
 * looper. Wi-Fi state comes from shadows: scanFinds sets scan results, join sets the connected
 * SSID, and phoneJoined also fires the registered network callbacks. Camera answers are steered
 * through system properties that StandInSettings reads, and tearDown clears them together with the
 * Rx hooks.
 */
package com.belnovio.smarthome.module.camera

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.camera.add.ActivityGuideDeviceWifiConfig
import com.belnovio.smarthome.module.camera.add.AddCameraPromptActivity
import com.belnovio.smarthome.module.camera.add.CameraPromptActivity
import com.belnovio.smarthome.module.camera.add.WifiHotspotConnectionActivity
import com.belnovio.smarthome.module.camerav380.add.V380NetworkAccessActivity
import com.belnovio.smarthome.module.camerav380.add.V380WifiConnectProgressActivity
import com.belnovio.smarthome.module.camerav380.add.V380WifiHotspotProgressActivity
import com.belnovio.smarthome.support.CameraSession
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.confirm
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.StandIn
import com.lib.funsdk.support.FunWifiPassword
import com.lib.funsdk.support.utils.DeviceWifiManager
import com.macrovideo.sdk.StandInSettings
import com.macrovideo.sdk.objects.DeviceInfo
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The ways to put a camera on the Wi-Fi: the entry, the camera's hotspot and the router's smart connection. */
@RunWith(RobolectricTestRunner::class)
class CameraAddScreensTest {
    /** The clock of the screens' Rx timers, moved by the test. */
    private val clock = TestScheduler()

    @Before fun setUp() {
        // the SDK's Wi-Fi helper keeps the first Wi-Fi service it was given
        DeviceWifiManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Every request for the computation scheduler returns the same TestScheduler, so timers
        // the screens start fire only inside advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Granted before any screen is built, since Android ties Wi-Fi scan results and SSID reads
        // to location permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    @After fun tearDown() {
        // Drops the scheduler hooks so this instance's TestScheduler does not stay installed for
        // later tests.
        RxJavaPlugins.reset()
        // These properties are process-wide; a leftover LAN or login answer would change how the
        // camera behaves in the next test.
        listOf(StandInSettings.PROP_LAN, StandInSettings.PROP_LOGIN_RESULT).forEach { System.clearProperty(it) }
        StandIn.stop()
    }

    /** A progress screen; made visible, the test's clock would run out its count-down at once. */
    private fun <A : Activity> progress(cls: Class<A>, intent: Intent) =
        Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume()

    private fun next(activity: Activity): Intent {
        // Peeks first so the wait does not consume the intent. Each call then pops exactly one
        // started intent, so two calls need two starts.
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Moves the timers' clock a second at a time until [condition] holds. */
    private fun runUntil(what: String, condition: () -> Boolean) = StandIn.waitUntil(what, 30000) {
        // Advancing one simulated second per poll lets Rx timers fire in order. Idling the main
        // looper afterwards applies anything they posted to the UI thread before condition is
        // checked.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun wifi(context: Context) = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun join(context: Context, ssid: String) {
        // The shadow WifiManager's connection info is what the screens read as the phone's current
        // network.
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi(context)).setConnectionInfo(info)
    }

    private fun scanFinds(vararg ssids: String) {
        // Each result gets a BSSID ending in its index, so the second one gets a0:b1:c2:00:00:01,
        // the value one test later passes as INTENT_BSSID.
        shadowOf(wifi(RuntimeEnvironment.getApplication())).setScanResults(ssids.mapIndexed { i, ssid ->
            ScanResult().apply { SSID = ssid; BSSID = "a0:b1:c2:00:00:0$i" }
        })
    }

    @Test
    fun entryLeadsToTheThreeWaysOfAdding() {
        val prompt = Robolectric.buildActivity(CameraPromptActivity::class.java).setup().get()
        val nextButton = prompt.findViewById<Button>(R.id.btnWifiNext)
        // Next stays disabled until the prompt checkbox is ticked.
        assertFalse(nextButton.isEnabled)
        prompt.findViewById<CheckBox>(R.id.vPromptCheckBox).performClick()
        assertTrue(nextButton.isEnabled)
        nextButton.performClick()
        val ways = Robolectric.buildActivity(AddCameraPromptActivity::class.java, next(prompt)).setup().get()
        // Each option is clicked in turn on the same screen. next() pops each intent, so every
        // click is checked against its own target screen.
        mapOf(
            R.id.hotspotView to WifiHotspotConnectionActivity::class.java,
            R.id.wifiConnectionRout to ActivityGuideDeviceWifiConfig::class.java,
            R.id.wifiConnection to V380NetworkAccessActivity::class.java
        ).forEach { (id, screen) ->
            ways.findViewById<View>(id).performClick()
            assertEquals(screen.name, next(ways).component!!.className)
        }
    }

    private fun hotspotScreen(): WifiHotspotConnectionActivity {
        // The scan shows the camera's hotspot name and a router. Tapping the hotspot row picks the
        // camera, and a non-null scanResult shows the screen accepted it.
        scanFinds("MV20001234", "HomeWiFi")
        val screen = Robolectric.buildActivity(WifiHotspotConnectionActivity::class.java).setup().get()
        screen.findViewById<RecyclerView>(R.id.wifiHotspotRv).row("MV20001234", R.id.wifiHotspotTv).performClick()
        StandIn.waitUntil("hotspot chosen") { screen.scanResult != null }
        return screen
    }

    /** The phone tells the screen it is on [ssid] now. */
    private fun WifiHotspotConnectionActivity.phoneJoined(ssid: String) {
        join(applicationContext, ssid)
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric does not call these callbacks on its own. Each registered callback is told
        // the active network is available, as the system would report a new connection.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        // Lets the work the callbacks posted run before the test goes on.
        DefenseBoxScreens.settle()
    }

    @Test
    fun hotspotHandsTheRouterToTheCamera() {
        StandIn.start()
        StandIn.login()
        // PROP_LAN describes the camera the LAN search finds. PROP_LOGIN_RESULT 256 is the login
        // result under which CameraPlayerTest's live view opens.
        System.setProperty(StandInSettings.PROP_LAN, "20001234,20001234,192.168.4.1,8800,AA:BB")
        System.setProperty(StandInSettings.PROP_LOGIN_RESULT, "256")
        val screen = hotspotScreen()
        screen.phoneJoined("MV20001234")
        // Being on the camera's own network reveals the layout for choosing the router.
        assertTrue(screen.findViewById<View>(R.id.wifiHotsLayout).isShown)
        screen.findViewById<RecyclerView>(R.id.wifiRv).row("HomeWiFi", R.id.wifiHotspotTv).performClick()
        StandIn.waitUntil("router picked") { screen.findViewById<TextView>(R.id.wifiSSID).text.toString() == "HomeWiFi" }
        screen.findViewById<EditText>(R.id.editWifiPasswd).setText("pass1234")
        screen.findViewById<View>(R.id.okTv).performClick()
        // Confirming hands the router's SSID, the password and the camera's device ID to the
        // hotspot progress screen, and the hotspot screen finishes.
        val progressIntent = next(screen)
        assertEquals("HomeWiFi", progressIntent.getStringExtra(V380WifiHotspotProgressActivity.INTENT_SSID))
        assertEquals("pass1234", progressIntent.getStringExtra(V380WifiHotspotProgressActivity.INTENT_WIFIPWD))
        assertEquals(20001234, progressIntent.getParcelableExtra<DeviceInfo>(V380WifiHotspotProgressActivity.INTENT_DEVICEINFO)!!.nDevID)
        assertTrue(screen.isFinishing)

        val progress = progress(V380WifiHotspotProgressActivity::class.java, progressIntent).get()
        // runUntil drives the clock until the progress screen, having seen the camera on the LAN,
        // starts the network access screen.
        runUntil("camera back on the LAN") { shadowOf(progress).peekNextStartedActivity() != null }
        assertEquals(V380NetworkAccessActivity::class.java.name, next(progress).component!!.className)
        assertTrue(progress.isFinishing)
    }

    @Test
    fun hotspotWithoutItsCameraOrRouterSaysSo() {
        StandIn.start()
        StandIn.login()
        val screen = hotspotScreen()
        // the phone ended up on another network
        screen.phoneJoined("HomeWiFi")
        // Ending up on a different network asks for confirmation, then opens the system Wi-Fi
        // settings.
        screen.confirm(screen.getString(R.string.camera_hotspot_connect_fail))
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(screen).action)
        // no camera of that name on the LAN
        screen.phoneJoined("MV20001234")
        // PROP_LAN is not set in this test, so no camera answers. Confirming ends in the data
        // error toast and closes the screen.
        screen.findViewById<View>(R.id.okTv).performClick()
        StandIn.waitUntil("error") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.data_obtain_error) }
        assertTrue(screen.isFinishing)
    }

    private fun routerScreen(): ActivityGuideDeviceWifiConfig {
        // The connection is set between create and start. The screen prefills its SSID field from
        // it, as the following test checks.
        val controller = Robolectric.buildActivity(ActivityGuideDeviceWifiConfig::class.java).create()
        join(controller.get(), "HomeWiFi")
        return controller.start().postCreate(null).resume().visible().get()
    }

    @Test
    fun routerSmartConnectionFindsTheCamera() {
        StandIn.start()
        StandIn.login()
        System.setProperty(StandInSettings.PROP_LAN, "20001234")
        scanFinds("OfficeWiFi", "HomeWiFi")
        val screen = routerScreen()
        val ssid = screen.findViewById<EditText>(R.id.edittext_set_wifi_ssid)
        val pwd = screen.findViewById<EditText>(R.id.edittext_set_wifi_pwd)
        assertEquals("HomeWiFi", ssid.text.toString())
        // With no password, pressing the set button only shows a toast asking for one. The second
        // try empties the SSID to reach the other toast.
        screen.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(screen.getString(R.string.wifi_input_pwd), ShadowToast.getTextOfLatestToast())
        ssid.setText("")
        pwd.setText("pass1234")
        screen.findViewById<View>(R.id.btn_setting).performClick()
        assertEquals(screen.getString(R.string.wifi_input_name), ShadowToast.getTextOfLatestToast())
        // a network from the scan list
        screen.findViewById<View>(R.id.btnWifiList).performClick()
        // Item 0 is OfficeWiFi, the first scan result. Choosing it also empties the password
        // field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(0)
        assertEquals("OfficeWiFi", ssid.text.toString())
        assertEquals("", pwd.text.toString())
        pwd.setText("office99")
        screen.findViewById<View>(R.id.btn_setting).performClick()
        val progressIntent = next(screen)
        assertEquals("OfficeWiFi", progressIntent.getStringExtra(V380WifiConnectProgressActivity.INTENT_SSID))
        assertEquals("office99", progressIntent.getStringExtra(V380WifiConnectProgressActivity.INTENT_WIFIPWD))
        assertTrue(screen.isFinishing)

        val progress = progress(V380WifiConnectProgressActivity::class.java, progressIntent).get()
        // Opening the progress screen has already stored the password under that SSID.
        assertEquals("office99", FunWifiPassword.getInstance().getPassword("OfficeWiFi"))
        runUntil("camera on the LAN") { shadowOf(progress).peekNextStartedActivity() != null }
        assertEquals(V380NetworkAccessActivity::class.java.name, next(progress).component!!.className)
        assertTrue(progress.isFinishing)
    }

    @Test
    fun progressTimesOutThenRetriesOrCancels() {
        StandIn.start()
        StandIn.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), V380WifiConnectProgressActivity::class.java)
            .putExtra(V380WifiConnectProgressActivity.INTENT_SSID, "HomeWiFi")
            .putExtra(V380WifiConnectProgressActivity.INTENT_WIFIPWD, "pass1234")
        val controller = progress(V380WifiConnectProgressActivity::class.java, intent)
        val progress = controller.get()
        val button = progress.findViewById<Button>(R.id.vConnect)
        // The button starts as the cancel action. Two minutes on both clock and looper run out the
        // connection timeout, after which the label becomes retry.
        assertEquals("取消", button.text.toString())
        clock.advanceTimeBy(2, TimeUnit.MINUTES)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals("连接超时,请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("重新连接", button.text.toString())
        // Retry restarts the attempt and keeps the screen open. Pressing again, now cancel,
        // finishes it.
        button.performClick()
        assertEquals("取消", button.text.toString())
        assertFalse(progress.isFinishing)
        button.performClick()
        assertTrue(progress.isFinishing)
        controller.pause().stop().destroy()
        // a camera that turns up after the user left opens nothing (the polling then starts at once)
        System.setProperty(StandInSettings.PROP_LAN, "20001234")
        // With IO made synchronous, the minute advanced on clock runs any pending poll on the
        // spot. Passing null afterwards restores the default IO scheduler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        clock.advanceTimeBy(1, TimeUnit.MINUTES)
        RxJavaPlugins.setIoSchedulerHandler(null)
        DefenseBoxScreens.settle()
        // The destroyed screen starts nothing, although the camera is now on the LAN.
        assertEquals(null, shadowOf(progress).peekNextStartedActivity())
    }

    @Test
    fun hotspotProgressWaitsOutACameraThatDoesNotAnswer() {
        StandIn.start()
        StandIn.login()
        // Paired with assertNoCrash after the screen has handled the silent camera.
        CameraSession.catchCrashes()
        val intent = Intent(RuntimeEnvironment.getApplication(), V380WifiHotspotProgressActivity::class.java)
            .putExtra(V380WifiHotspotProgressActivity.INTENT_SSID, "HomeWiFi")
            .putExtra(V380WifiHotspotProgressActivity.INTENT_WIFIPWD, "pass1234")
            .putExtra(V380WifiHotspotProgressActivity.INTENT_BSSID, "a0:b1:c2:00:00:01")
            .putExtra(V380WifiHotspotProgressActivity.INTENT_DEVICEINFO, DeviceInfo().apply { nDevID = 20001234 })
        // the camera's login runs as the screen opens, its answer is then on the main thread's queue
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Only create runs while IO is trampolined, so the login's work happens inside create. The
        // handler is reset before start.
        val controller = Robolectric.buildActivity(V380WifiHotspotProgressActivity::class.java, intent).create()
        RxJavaPlugins.setIoSchedulerHandler(null)
        val progress = controller.start().postCreate(null).resume().get()
        DefenseBoxScreens.settle()
        CameraSession.assertNoCrash()
        // Here the timeout is reached by idling the main looper alone, without moving clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals("连接超时,请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("重新连接", progress.findViewById<Button>(R.id.vConnect).text.toString())
        // After timing out, the screen stays open for a retry.
        assertFalse(progress.isFinishing)
    }
}
