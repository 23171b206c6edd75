/*
 * Drives the Wi-Fi plug setup screens under Robolectric against the StandIn server and checks what
 * the server has stored afterwards. The path runs from the product list through the Wi-Fi form,
 * then on to either the access-point flow or the EspTouch flow. Each test starts a fresh server
 * and login with location permissions granted. tearDown waits until both socket managers report
 * disconnected, so the next test starts clean. Screens are chained by taking the Intent each one
 * starts (next) and building the following Activity from it. open also installs a fake Wi-Fi
 * connection between create and start, so the screen sees the SSID it is given.
 */
package com.belnovio.smarthome.module.wifi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.module.set.system.devmanager.DevModifyActivity
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.DefenseBoxScreens.shows
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.espressif.iot.esptouch.EsptouchTask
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
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WIFIProductsActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // Background location is granted here too; the GPS-prompt test takes it away again to
        // cover location allowed only while in use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    @After
    fun tearDown() {
        // Clears the system property set by the EspTouch test, so it cannot carry over into later
        // tests running in the same JVM.
        System.clearProperty(EsptouchTask.PROP_BSSID)
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /** Opens a screen while the phone is on [ssid] (its Wi-Fi service is per context). */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?, ssid: String): T {
        // Only create() runs here, so the fake connection is installed before start, resume and
        // the later lifecycle steps run.
        val controller = Robolectric.buildActivity(type, intent).create()
        joinWifi(controller.get(), ssid)
        return controller.start().postCreate(null).resume().visible().get()
    }

    private fun joinWifi(context: Context, ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID("a0:b1:c2:00:00:01")
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.4.2"))
        // The WifiManager comes from the given context, so the connection applies to that screen;
        // the socket test calls this again on the same activity to switch networks partway
        // through.
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    private fun next(activity: Activity): Intent {
        // Polls because a screen may start the next one from a callback; peek leaves the intent
        // queued, and nextStartedActivity then removes it, so the next call sees the one after.
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Runs the main looper with its clock moving as the wall clock does (the screen counts seconds). */
    private fun runUntil(what: String, condition: () -> Boolean) {
        // Sets a 60-second wall-clock deadline. Each pass sleeps 50 ms and then moves the looper
        // clock by the same 50 ms, so scheduled posts fire in step with real time.
        val end = System.currentTimeMillis() + 60000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** The Wi-Fi form, reached from the product list. */
    private fun wifiForm(): WiFiConfigurationActivity {
        // The product list can only show its row after the connection is up, so waitConnected
        // comes before waiting for exactly one child.
        val products = Robolectric.buildActivity(WIFIProductsActivity::class.java).setup().get()
        StandIn.waitConnected()
        val list = products.findViewById<RecyclerView>(R.id.wifiProducts)
        StandIn.waitUntil("products") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val front = Robolectric.buildActivity(WiFiFrontPartActivity::class.java, next(products)).setup().get()
        val goOn = front.findViewById<View>(R.id.btnWifiNext)
        // Ticking the checkbox enables Next; the assertion proves the click took effect before
        // Next is pressed.
        front.findViewById<View>(R.id.vWifiCheckBox).performClick()
        assertTrue(goOn.isEnabled)
        goOn.performClick()
        assertTrue(front.isFinishing)
        // The form is opened on HomeWiFi, which the first test then expects to find prefilled as
        // the SSID.
        return open(WiFiConfigurationActivity::class.java, next(front), "HomeWiFi")
    }

    @Test
    fun plugJoinsTheWifiThroughItsAccessPoint() {
        val form = wifiForm()
        assertEquals("HomeWiFi", form.findViewById<EditText>(R.id.editWifiSSID).text.toString())
        // This first press, with the password still empty, only shows the password toast and
        // starts nothing, so next() below gets the intent of the second press.
        form.findViewById<View>(R.id.btnWifiQuickSetting).performClick()
        assertEquals(form.getString(R.string.wifi_input_pwd), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.editWifiPasswd).setText("pass1234")
        form.findViewById<View>(R.id.btnWifiQuickSetting).performClick()
        val socketIntent = next(form)
        // The password is kept for this Wi-Fi.
        val again = open(WiFiConfigurationActivity::class.java, null, "HomeWiFi")
        assertEquals("pass1234", again.findViewById<EditText>(R.id.editWifiPasswd).text.toString())

        val socket = open(WiFiSocketActivity::class.java, socketIntent, "HomeWiFi")
        socket.findViewById<View>(R.id.vGotoWiFi).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(socket).action)
        // After the first press opens the system Wi-Fi settings, the phone moves to the plug's
        // SmartPlug_3F network and the same button is pressed again to go on.
        joinWifi(socket, "SmartPlug_3F")
        socket.findViewById<View>(R.id.vGotoWiFi).performClick()

        // The plug takes the Wi-Fi, reports its mac and turns up in the user's device list.
        val intoNet = Robolectric.buildActivity(WiFiInfoNetActivity::class.java, next(socket)).setup().get()
        // Uses runUntil rather than waitUntil because this screen counts seconds on the main
        // looper, and its clock must advance before the rename dialog appears.
        runUntil("rename dialog") { intoNet.window.decorView.findViewById<View>(R.id.vEditText) != null }
        // The server's record for W3 must carry the home SSID and WU1001 as its first user.
        val plug = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W3" }
        assertEquals("HomeWiFi", plug["ssid"].asString)
        assertEquals("WU1001", plug["users"].asJsonArray[0].asJsonObject["user_id"].asString)
        intoNet.window.decorView.findViewById<EditText>(R.id.vEditText).setText("书房插座")
        intoNet.window.decorView.findViewById<View>(R.id.vConfirm).performClick()
        // Confirming the name finishes this screen and starts MainActivity; the new name is then
        // read back from the server.
        StandIn.waitUntil("renamed") { intoNet.isFinishing }
        assertEquals(MainActivity::class.java.name, next(intoNet).component?.className)
        val renamed = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W3" }
        assertEquals("书房插座", renamed["dev_name"].asString)
    }

    @Test
    fun espTouchAddsTheDeviceAndOpensItsPage() {
        val form = wifiForm()
        // As in the access-point flow, a press without a password only shows the toast.
        form.findViewById<View>(R.id.btnWifiEspTouch).performClick()
        assertEquals(form.getString(R.string.wifi_input_pwd), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.editWifiPasswd).setText("pass1234")
        // The EsptouchTask.PROP_BSSID system property is set before the EspTouch screen is built;
        // tearDown clears it.
        System.setProperty(EsptouchTask.PROP_BSSID, "a0:b1:c2:d3:e4:f7")
        form.findViewById<View>(R.id.btnWifiEspTouch).performClick()
        val request = next(form)
        val touch = Robolectric.buildActivity(WiFiEspTouchActivity::class.java, request).setup().get()
        // Once the device is added, the EspTouch screen finishes with RESULT_OK and opens
        // DevModifyActivity.
        StandIn.waitUntil("device added") { touch.isFinishing }
        assertEquals(DevModifyActivity::class.java.name, next(touch).component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(touch).resultCode)
        val plug = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W3" }
        assertEquals("WU1001", plug["users"].asJsonArray[0].asJsonObject["user_id"].asString)
        // The form closes once the device is in.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, null)
        StandIn.waitUntil("form closed") { form.isFinishing }
    }

    @Test
    fun locationAllowedOnlyWhileInUseStillLeadsToTheGpsPrompt() {
        // Only background location is withdrawn; the fine and coarse grants from setUp stay in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With both the GPS and the network provider off, the form is expected to show the prompt
        // to turn location on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val form = wifiForm()
        // Each poll calls settle() before checking that the form shows the gps_open_configuration
        // text.
        StandIn.waitUntil("GPS prompt") { settle(); form.shows(form.getString(R.string.gps_open_configuration)) }
    }
}
