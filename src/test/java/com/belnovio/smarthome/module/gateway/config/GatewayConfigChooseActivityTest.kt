/*
 * Covers the gateway setup flows under Robolectric against the StandIn server: the chooser's four
 * tiles, the access-point flow that hands the phone's chosen Wi-Fi to a new gateway, and the super
 * AI Wi-Fi screen. Each screen is built from the intent the previous one started, taken with
 * next(), so an intent is consumed once and a later call sees the next one. Wi-Fi state is faked
 * through ShadowWifiInfo and ShadowWifiManager before the screen that reads it runs. Results are
 * checked in toasts, dialogs, UserHomeCache and the server's stored gateway JSON. tearDown waits
 * for both sockets to close so the next test starts disconnected.
 */
package com.belnovio.smarthome.module.gateway.config

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.scan.share.QRcodeActivity
import com.belnovio.smarthome.module.wifi.WiFiSuperConfigurationActivity
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import io.reactivex.android.schedulers.AndroidSchedulers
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class GatewayConfigChooseActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // The Wi-Fi state permission and all three location permissions are granted to the
        // application before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    }

    @After
    fun tearDown() {
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Returns the chooser only after waitConnected, so taps act on a connected app.
     */
    private fun chooser(): Activity {
        val activity = Robolectric.buildActivity(GatewayConfigChooseActivity::class.java).setup().get()
        StandIn.waitConnected()
        return activity
    }

    /** The phone joins [ssid], as the activity's (and the app's) Wi-Fi service reports it. */
    private fun joinWifi(context: Context, ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5")
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.4.2"))
        // The same connection info is set on the activity's and the application's WifiManager, so
        // whichever one the code asks, it sees the same network.
        for (c in listOf(context, context.applicationContext)) {
            shadowOf(c.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        }
    }

    /**
     * Only SSID and capabilities are set; every other ScanResult field keeps its default.
     */
    private fun scanResult(ssid: String, caps: String) = ScanResult().apply {
        SSID = ssid
        capabilities = caps
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields a newer one, or null
     * when none is left.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun chooserOpensEachWayAndRefusesSuperAiOnOtherGateways() {
        // The gateway an earlier test switched to is forgotten, so the check sees this run's choice.
        UserHomeCache.clearGatewayInfo()
        val activity = chooser()
        // Waits until the cache holds the home gateway again before the super AI check relies on
        // it.
        StandIn.waitUntil("the home gateway") { UserHomeCache.gatewayInfo?.sn_number == "GW00000001" }
        activity.findViewById<View>(R.id.layoutSimple).performClick()
        // The simple and AI tiles both open QRcodeActivity.
        assertEquals(QRcodeActivity::class.java.name, next(activity).component?.className)
        activity.findViewById<View>(R.id.layoutAI).performClick()
        assertEquals(QRcodeActivity::class.java.name, next(activity).component?.className)
        activity.findViewById<View>(R.id.layoutSmart).performClick()
        // The smart tile opens the first help screen instead.
        assertEquals(GatewayConfigHelpOneActivity::class.java.name, next(activity).component?.className)
        // 我的家 is a type 5 gateway.
        activity.findViewById<View>(R.id.layoutSuperAI).performClick()
        assertEquals(activity.getString(R.string.super_ai_tips), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gatewayJoinsTheChosenWifiThroughItsAccessPoint() {
        // The help screen is built directly; its next button is refused until the check row has
        // been tapped.
        val help = Robolectric.buildActivity(GatewayConfigHelpOneActivity::class.java).setup().get()
        help.findViewById<View>(R.id.vNext).performClick()
        assertEquals("请勾选", ShadowToast.getTextOfLatestToast())
        help.findViewById<View>(R.id.layoutCheck).performClick()
        help.findViewById<View>(R.id.vNext).performClick()
        // The connect screen is built from the intent the help screen started.
        val connect = Robolectric.buildActivity(ConnectGatewayApActivity::class.java, next(help)).setup().get()

        // On the home Wi-Fi the button sends the user to the system's Wi-Fi list.
        joinWifi(connect, "HomeWiFi")
        connect.findViewById<View>(R.id.vGoto).performClick()
        // On a network other than the gateway's access point the button opens the system Wi-Fi
        // settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(connect).action)
        joinWifi(connect, "SmartGateway_1A2B")
        // Once joined to the access point, the same button starts the Wi-Fi chooser, whose intent
        // is taken after the scan is faked.
        connect.findViewById<View>(R.id.vGoto).performClick()

        // The scan is shown once per name and security, without hidden networks.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager).setScanResults(
            listOf(
                scanResult("HomeWiFi", "[WPA2-PSK-CCMP][ESS]"), scanResult("HomeWiFi", "[WPA2-PSK-CCMP][ESS]"),
                scanResult("", "[ESS]"), scanResult("HomeWiFi", "[WPA-PSK-TKIP][ESS]"), scanResult("Guest", "[ESS]")
            )
        )
        // Scan results are set before the chooser is built so its first read sees them.
        val choose = Robolectric.buildActivity(ChooseWifiActivity::class.java, next(connect)).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("wifi list") { list.childCount == 3 && list.getChildAt(2).findViewById<View>(R.id.vName) != null }
        // Of the five results the second repeats the first and the third has an empty SSID, so
        // three rows remain, in scan order: WPA2 HomeWiFi, WPA HomeWiFi and Guest.
        assertEquals(listOf("HomeWiFi", "HomeWiFi", "Guest"), (0..2).map { list.getChildAt(it).findViewById<TextView>(R.id.vName).text.toString() })
        // Tapping a row opens a dialog prefilled with its SSID; confirming with a password
        // finishes the chooser.
        list.getChildAt(0).performClick()
        val decor = choose.window.decorView
        assertEquals("HomeWiFi", decor.findViewById<EditText>(R.id.vNameOne).text.toString())
        decor.findViewById<EditText>(R.id.vNameTwo).setText("pass1234")
        decor.findViewById<View>(R.id.vConfirm).performClick()
        assertTrue(choose.isFinishing)

        // The gateway takes the Wi-Fi, joins the cloud and the server tells the app of it.
        val intoNet = Robolectric.buildActivity(GatewayIntoNetActivity::class.java, next(choose)).setup().get()
        // Waits, with a longer limit, for a showing dialog that has a vSuccess view, so an earlier
        // dialog without one does not end the wait.
        StandIn.waitUntil("gateway added", 40000) { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.vSuccess) != null } == true }
        val tips = ShadowDialog.getLatestDialog()
        assertEquals(intoNet.getString(R.string.gateway_use_admin_success), tips.findViewById<TextView>(R.id.vTitle).text.toString())
        // The added gateway appears on the server as GW00000003 with the chosen SSID and password
        // in net_config.
        val added = StandIn.server!!.gateway("GW00000003")
        assertEquals("HomeWiFi", added["net_config"].asJsonObject["ssid"].asString)
        assertEquals("pass1234", added["net_config"].asJsonObject["pwd"].asString)
        // Confirming the success dialog makes the app switch to the new gateway.
        tips.findViewById<View>(R.id.vConfirm).performClick()
        StandIn.waitUntil("switched to the new gateway") { UserHomeCache.gatewayInfo?.sn_number == "GW00000003" }
    }

    @Test
    fun superAiGatewayTakesThePhonesWifi() {
        // The gateway an earlier test switched to is forgotten, so the wait sees this run's choice.
        UserHomeCache.clearGatewayInfo()
        val chooser = chooser()
        var owned = false
        // The test adds GW00000003 and switches to it itself, then stores it in the cache on the
        // main thread; owned is set only after the cache holds it.
        GatewayApi.scanGwAddSn("GW00000003").flatMap { GatewayApi.switchSn("GW00000003") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { UserHomeCache.switchGateway(it, "GW00000003"); owned = true }
        StandIn.waitUntil("a super AI gateway") { owned }
        // With a super AI gateway current, the tile starts WiFiSuperConfigurationActivity instead
        // of refusing.
        chooser.findViewById<View>(R.id.layoutSuperAI).performClick()
        val controller = Robolectric.buildActivity(WiFiSuperConfigurationActivity::class.java, next(chooser)).setup()
        val config = controller.get()
        val ssid = config.findViewById<EditText>(R.id.editWifiSSID)
        val pwd = config.findViewById<EditText>(R.id.editWifiPasswd)
        val submit = config.findViewById<View>(R.id.btnWifiQuickSetting)
        // The toast is not reset here, so every expected text in this test differs from the one
        // before it, and a click that showed nothing would fail on the stale toast.
        fun toastAfterSubmit(): String {
            submit.performClick()
            return ShadowToast.getTextOfLatestToast().toString()
        }

        pwd.setText("pass1234")
        // With a password but no joined Wi-Fi, submitting asks the user to set up Wi-Fi first.
        assertEquals(config.getString(R.string.prompt_wifi_configuration), toastAfterSubmit())
        joinWifi(config, "HomeWiFi")
        // Pausing and resuming makes the screen read the newly joined network into the SSID field.
        controller.pause().resume()
        assertEquals("HomeWiFi", ssid.text.toString())
        assertEquals(config.getString(R.string.wifi_input_pwd), toastAfterSubmit())
        ssid.setText("")
        pwd.setText("pass1234")
        // An empty SSID is refused even with a password.
        assertEquals(config.getString(R.string.wifi_input_name), toastAfterSubmit())
        ssid.setText("HomeWiFi")
        StandIn.server!!.setGatewayOnline("GW00000003", false)
        // Submitting is only checked after the app's online state has turned false.
        StandIn.waitUntil("gateway offline") { YaGateway.onlineSubject.value == false }
        assertEquals(config.getString(R.string.super_ai_offline_tips), toastAfterSubmit())

        StandIn.server!!.setGatewayOnline("GW00000003", true)
        // Once the server marks the gateway online again, submitting finishes the screen.
        StandIn.waitUntil("gateway online") { YaGateway.isOnline }
        submit.performClick()
        StandIn.waitUntil("wifi set") { config.isFinishing }
        assertEquals(config.getString(R.string.set_super_ai_wifi), ShadowToast.getTextOfLatestToast())
        val net = StandIn.server!!.gateway("GW00000003")["net_config"].asJsonObject
        assertEquals("HomeWiFi", net["ssid"].asString)
        assertEquals("pass1234", net["pwd"].asString)
        // The server stores the Wi-Fi with type "1" alongside the SSID and password.
        assertEquals("1", net["type"].asString)
    }
}
