/*
 * Drives the Wi-Fi plug's settings screen against the StandIn server: renaming, the indicator
 * light and its timer, diagnosis, deletion and removing a shared user. Each test starts a fresh
 * server, logs in, opens the Wi-Fi products screen as the activity that starts the others, and
 * waits until both sockets are identified and a gateway is chosen. Every further screen is built
 * by Robolectric from the intent its caller recorded. Results are checked on screen and in the
 * server's stored home, read back through w1().
 */
package com.belnovio.smarthome.wifisocket.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.module.wifi.WIFIProductsActivity
import com.belnovio.smarthome.module.wifi.WiFiAddTimingActivity
import com.belnovio.smarthome.module.wifi.WiFiTimingActivity
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class WifiSettingActivityTest {

    private lateinit var home: Activity

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        home = Robolectric.buildActivity(WIFIProductsActivity::class.java).setup().get()
        StandIn.waitConnected()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * A full second of main looper time, enough for dialogs and work posted after a tap to run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun next(activity: Activity): Intent {
        // Peeking leaves the intent queued; nextStartedActivity then removes it, so a later call
        // waits for the next start.
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun plug(id: String): LocalDevInfo {
        val found = AtomicReference<LocalDevInfo>()
        App.wifi_devList_ver = "" // fetched afresh, as the app does after identifying
        // If no device has this id, found is never set and the wait below fails.
        WIfiDevListApi.getWifiLocalDevList().subscribe { list -> found.set(list.first { it.devListBean.dev_id == id }) }
        StandIn.waitUntil("plug $id") { found.get() != null }
        return found.get()
    }

    /**
     * Reads W1 from the server's current home on each call, so asserts see what the server stored
     * rather than what a screen shows.
     */
    private fun w1(): JsonObject = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W1" }

    /** The settings of [device], opened from its page once the page has its timers. */
    private fun settings(device: LocalDevInfo): WifiSettingActivity {
        WiFiTimingActivity.startActivity(home, device)
        // The page is built from the intent home recorded, since Robolectric launches no started
        // activity by itself.
        val page = Robolectric.buildActivity(WiFiTimingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.vWiFiTimRv)
        // The first list child gaining a vTimeWiFi view marks the timers as bound.
        StandIn.waitUntil("timers") { list.getChildAt(0)?.findViewById<View>(R.id.vTimeWiFi) != null }
        page.findViewById<View>(R.id.wifi_title).findViewById<View>(R.id.vSetting).performClick()
        return Robolectric.buildActivity(WifiSettingActivity::class.java, next(page)).setup().get()
    }

    /**
     * By default this reads a row's content text; the light-timing row keeps its time in
     * tv_item_time_content2 instead.
     */
    private fun row(screen: Activity, id: Int, part: Int = R.id.tv_item_content) =
        screen.findViewById<View>(id).findViewById<TextView>(part)

    @Test
    fun settingsRenameSwitchTheLightAndDropItsTimer() {
        // A cmd with online "0" makes this plug offline for the screen, which answers a name tap
        // with the not-online toast.
        val offline = settings(plug("W1").apply { cmd = hashMapOf<String, Any>("dev_state" to "01", "online" to "0") })
        offline.findViewById<View>(R.id.wifi_device_name).performClick()
        assertEquals(offline.getString(R.string.dev_no_onlin), ShadowToast.getTextOfLatestToast())

        // The plug is fetched again rather than reusing the offline copy above, whose cmd was
        // changed by hand.
        val screen = settings(plug("W1"))
        assertEquals("WiFi插座", row(screen, R.id.wifi_device_name).text.toString())
        screen.findViewById<View>(R.id.wifi_device_name).performClick()
        // The rename dialog's views are looked up in the activity's decor view, so the dialog sits
        // in the activity's own window.
        screen.window.decorView.findViewById<EditText>(R.id.vEditText).setText("客厅插座")
        screen.window.decorView.findViewById<View>(R.id.vConfirm).performClick()
        settle()
        StandIn.waitUntil("renamed") { row(screen, R.id.wifi_device_name).text == "客厅插座" }
        assertEquals("客厅插座", w1()["dev_name"].asString)

        // The light switch starts off (nothing cached); a tap turns the light on, the next one off.
        val light = screen.findViewById<View>(R.id.wifi_device_light_switch).findViewById<CheckBox>(R.id.vSwitchWiFi)
        light.performClick()
        // The toast is awaited first, and the server's pilot_lamp is then read once without a
        // wait, so it must already be stored when the toast shows.
        StandIn.waitUntil("light on") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.wifi_dev_light_open) }
        assertEquals("open", w1()["pilot_lamp"].asString)
        light.performClick()
        StandIn.waitUntil("light off") { w1()["pilot_lamp"].asString == "close" && !light.isChecked }

        // The indicator light's timer: every day, off at 22:00.
        assertEquals("22:00", row(screen, R.id.wifi_device_light_timing, R.id.tv_item_time_content2).text.toString())
        // A long press asks to delete the row's timer, and vOK confirms it in that dialog.
        screen.findViewById<View>(R.id.wifi_device_light_timing).performLongClick()
        screen.window.decorView.findViewById<View>(R.id.vOK).performClick()
        settle()
        // The timer with tid "2" is the one this row shows.
        StandIn.waitUntil("light timer deleted") { w1()["timers"].asJsonArray.none { it.asJsonObject["tid"].asString == "2" } }
        StandIn.waitUntil("timer row hidden") {
            // A deleted timer hides the row's content part rather than removing the row.
            screen.findViewById<View>(R.id.wifi_device_light_timing).findViewById<View>(R.id.tv_item_content_ll).visibility == View.GONE
        }
    }

    @Test
    fun anEditedLightTimerStaysGoneOnceDeleted() {
        val screen = settings(plug("W1"))
        val timing = screen.findViewById<View>(R.id.wifi_device_light_timing)
        // A plain tap, unlike the long press, opens the timer editor.
        timing.performClick()
        val edit = Robolectric.buildActivity(WiFiAddTimingActivity::class.java, next(screen)).setup().get()
        // Saves the timer unchanged; the editor finishing marks the save as done.
        edit.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("timer saved") { edit.isFinishing }
        settle()
        // The same timing view is reused, since the settings screen stayed alive behind the
        // editor.
        timing.performLongClick()
        screen.window.decorView.findViewById<View>(R.id.vOK).performClick()
        StandIn.waitUntil("light timer deleted") { w1()["timers"].asJsonArray.none { it.asJsonObject["tid"].asString == "2" } }
        // the server deletes before it answers; the screen drops its timing once the answer is in
        StandIn.waitUntil("deletion answered") { screen.wifiTimeInfo == null }
        settle()
        // The saved timer's time, kept by the bus, does not bring the deleted row back.
        assertEquals(View.GONE, timing.findViewById<View>(R.id.tv_item_content_ll).visibility)
    }

    @Test
    fun settingsDiagnoseAndDeleteThePlug() {
        val screen = settings(plug("W1"))
        screen.findViewById<View>(R.id.wifi_device_diagnosis).performClick()
        StandIn.waitUntil("diagnosis") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.device_state)?.text == screen.getString(R.string.device_diagnose_success)
        }
        val result = ShadowDialog.getLatestDialog()
        // -56 and HomeWiFi are values the server's diagnosis reports for W1; contains allows text
        // around them.
        assertTrue(result.findViewById<View>(R.id.replay_v).findViewById<TextView>(R.id.result_v).text.contains("-56"))
        assertTrue(result.findViewById<View>(R.id.transformer_v).findViewById<TextView>(R.id.result_v).text.contains("HomeWiFi"))
        result.dismiss()

        screen.findViewById<View>(R.id.wifi_device_del).performClick()
        screen.window.decorView.findViewById<View>(R.id.vOK).performClick()
        settle()
        StandIn.waitUntil("plug deleted") { screen.isFinishing }
        assertEquals(screen.getString(R.string.delete_wifi_device_ok), ShadowToast.getTextOfLatestToast())
        // W1 stays in the server's device list; deleting the plug empties its users.
        assertEquals(0, w1()["users"].asJsonArray.size())
    }

    @Test
    fun ownerRemovesASharedUser() {
        val screen = settings(plug("W1"))
        screen.findViewById<View>(R.id.wifi_device_share).performClick()
        // Sharing goes through two screens: the share screen, then its user manager.
        val share = Robolectric.buildActivity(ShareActivity::class.java, next(screen)).setup().get()
        share.findViewById<View>(R.id.vAuthManager).performClick()
        val users = Robolectric.buildActivity(AuthManagerActivity::class.java, next(share)).setup().get()
        val list = users.findViewById<RecyclerView>(R.id.vAuthList)
        // The wait needs two bound rows with names: the owner's and one shared user's.
        StandIn.waitUntil("users") { list.childCount == 2 && list.getChildAt(1).findViewById<View>(R.id.vName) != null }
        assertEquals(listOf("Alice", "Bob"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.vName).text.toString() })
        // The owner's own row does nothing.
        list.getChildAt(0).performClick()
        assertEquals(null, users.window.decorView.findViewById<View>(R.id.vOK))
        // The shared user's row asks to remove them, and vOK confirms it.
        list.getChildAt(1).performClick()
        users.window.decorView.findViewById<View>(R.id.vOK).performClick()
        settle()
        StandIn.waitUntil("user removed") { w1()["users"].asJsonArray.size() == 1 }
        // Only the owner's id, WU1001, is left on the server.
        assertEquals("WU1001", w1()["users"].asJsonArray[0].asJsonObject["user_id"].asString)
        StandIn.waitUntil("one row") { list.childCount == 1 }
        // The removal shows the same toast string as deleting a plug.
        assertEquals(users.getString(R.string.delete_wifi_device_ok), ShadowToast.getTextOfLatestToast())
    }
}
