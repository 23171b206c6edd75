/*
 * Exercises QRcodeActivity by calling onScanQRCodeSuccess directly with scanned text, and
 * exercises ShareActivity's code display. The type parameter of a scanned URL picks the action:
 * gw_pt with sn and gw_mac with mac join a gateway, music adds a music host, and sharewifi with a
 * share code adds a Wi-Fi device. Any other text, or a picture without a code, gives a toast and
 * leaves the scanner open. Results are checked both in the app (toasts, UserHomeCache, fragments)
 * and in the gateway and home JSON held by the StandIn server.
 */
package com.belnovio.smarthome.module.scan

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.module.main.HomeFragment
import com.belnovio.smarthome.module.main.MainScreen
import com.belnovio.smarthome.module.scan.share.QRcodeActivity
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.all
import com.belnovio.smarthome.support.DefenseBoxScreens.newest
import com.belnovio.smarthome.support.SessionActivity
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.support.DefenseBoxScreens.settle
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.wifisocket.activity.AuthManagerActivity
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Scanning codes to join a gateway or add a device, and showing codes to share. */
@RunWith(RobolectricTestRunner::class)
class QRcodeActivityTest {

    @Before
    fun setUp() {
        // Granted before the session opens, so the camera and gallery paths of the scanner are not
        // stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE
        )
        DefenseBoxScreens.openSession()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Each call builds and sets up a new scanner activity.
     */
    private fun scanner() = Robolectric.buildActivity(QRcodeActivity::class.java).setup().get()

    /**
     * Returns the gateway's JSON on the StandIn server. The !! throws a NullPointerException if
     * the server is stopped or has no gateway with that sn.
     */
    private fun gateway(sn: String) = StandIn.server!!.gateway(sn)!!

    @Test
    fun scanAGatewayCodeToJoinItAndNameIt() {
        val scan = scanner()
        // A gw_pt code names its gateway by sn. Joining makes GW00000003 the current gateway in
        // UserHomeCache.
        scan.onScanQRCodeSuccess("http://vendor.example/qr?type=gw_pt&sn=GW00000003")
        StandIn.waitUntil("joined") { ShadowToast.getTextOfLatestToast() == "加入网关:新网关" }
        assertEquals("GW00000003", UserHomeCache.gatewayInfo!!.sn_number)
        // the first member owns the gateway and is asked for its name
        settle()
        // The name field must be visible and prefilled with 新网关, the name shown in the join toast.
        val name = scan.newest(R.id.vEditText) as EditText
        assertTrue(name.isShown)
        assertEquals("新网关", name.text.toString())
        name.setText("车库")
        scan.newest(R.id.vConfirm).performClick()
        StandIn.waitUntil("renamed") { scan.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // The new name must reach the gateway's record on the server, not only the dialog.
        assertEquals("车库", gateway("GW00000003")["gw_name"].asString)
    }

    @Test
    fun theMainScreenShowsTheJoinedGatewaysHome() {
        // A single light added to GW00000003 before the main screen opens, so the joined home has
        // exactly one device to list.
        val light = JsonParser.parseString("""{"dev_id": "1", "dev_type": "010101", "mac": "00124B003001", "dev_name": "车库灯",
            "room_id": "1", "pic": "light", "dev_port": "1", "wl_type": "zb_switch", "ota_ver": "1.0", "signal": "-50",
            "is_hide": "0", "status": {"dev_state": "00"}}""")
        val main = MainScreen.open { MainScreen.gateway("GW00000003").getAsJsonArray("devices").add(light) }.get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val devices = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        StandIn.waitUntil("the first home") { home.shortcutList.isNotEmpty() && devices.allDevList.isNotEmpty() }
        // Shortcut names of the first home. After the join none of them may remain, which shows
        // that the home page was reloaded for the joined gateway.
        val before = home.shortcutList.map { it.devListBean.dev_name }

        scanner().onScanQRCodeSuccess("http://vendor.example/qr?type=gw_pt&sn=GW00000003")
        StandIn.waitUntil("the joined home") { devices.allDevList.map { it.devListBean.dev_name } == listOf("车库灯") }
        StandIn.waitUntil("its shortcuts") { home.shortcutList.none { it.devListBean.dev_name in before } }
    }

    @Test
    fun refusedCodesAreSaidWithoutEndingTheApp() {
        val scan = scanner()
        // GW09999999 is not a gateway on the server, so the join is refused with a toast.
        scan.onScanQRCodeSuccess("http://vendor.example/qr?type=gw_pt&sn=GW09999999")
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "二维码无效，未找到网关" }
        settle()
        assertFalse(scan.isFinishing)
        // The scanner must stay open and no crash may be recorded.
        DefenseBoxScreens.assertNoCrash()
    }

    @Test
    fun anotherUserJoiningByTheGatewayLabelIsNotAskedForItsName() {
        // The first user logs out and both sockets must close before another account logs in, so
        // the new session starts without the old connection.
        MyUser.logout()
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
        StandIn.login("13800000001", "home5678")
        // Scanning starts only after identification has finished for the new user, within the
        // 60000 limit.
        Robolectric.buildActivity(SessionActivity::class.java).setup()
        StandIn.waitUntil("identified", 60000) { App.identifyIsOk && UserHomeCache.gatewayInfo != null }
        val scan = scanner()
        // A gw_mac code finds the gateway by its mac. This user joins GW00000002 without a name
        // prompt, and the scanner finishes on its own.
        scan.onScanQRCodeSuccess("http://vendor.example/qr?type=gw_mac&mac=00124B00A002")
        StandIn.waitUntil("joined") { scan.isFinishing }
        assertEquals("加入网关:办公室", ShadowToast.getTextOfLatestToast())
        settle()
        // No vEditText may be shown anywhere in the window, so no name dialog opened.
        assertTrue(scan.window.decorView.all(R.id.vEditText).none { it.isShown })
        val member = gateway("GW00000002").getAsJsonArray("members").single { it.asJsonObject["union_id"].asString == "U1002" }
        // The server records the joining member, U1002, with level "3".
        assertEquals("3", member.asJsonObject["level"].asString)
    }

    @Test
    fun scanAMusicHost() {
        val music = scanner()
        // A music code adds the host by its mac to the current gateway, GW00000001.
        music.onScanQRCodeSuccess("http://vendor.example/qr?type=music&mac=00124B00M0001")
        StandIn.waitUntil("music host") { music.isFinishing }
        assertEquals("添加背景音乐成功", ShadowToast.getTextOfLatestToast())
        assertTrue(gateway("GW00000001").getAsJsonArray("devices").any { it.asJsonObject["mac"].asString == "00124B00M0001" })

    }

    @Test
    fun unknownCodesAndUnreadablePicturesAreSaidSo() {
        val scan = scanner()
        // A Wi-Fi config string is not a recognised code. Its toast is asserted straight away,
        // without a wait.
        scan.onScanQRCodeSuccess("WIFI:T:WPA;S:Home;P:pass2024;;")
        assertEquals("无法识别该设备类型", ShadowToast.getTextOfLatestToast())
        // Clears the first toast, so the next assert can only pass on a new one.
        ShadowToast.reset()
        scan.onScanQRCodeSuccess("http://vendor.example/qr?id=1")
        assertEquals("无法识别该设备类型", ShadowToast.getTextOfLatestToast())
        assertFalse(scan.isFinishing)

        // a picture from the gallery without a code in it
        scan.findViewById<TextView>(R.id.vPhoto).performClick()
        // A blank 200x200 JPEG written to the cache dir, holding no code.
        val picture = File(scan.cacheDir, "plain.jpg")
        picture.outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // cropAfter gives the gallery's picked-image listener this file's path, as if the user had
        // picked and cropped it.
        RxGalleryListener.getInstance().radioImageCheckedListener.cropAfter(picture.absolutePath)
        StandIn.waitUntil("decode failed") { ShadowToast.getTextOfLatestToast() == "二维码解析失败" }
        assertFalse(scan.isFinishing)
    }

    @Test
    fun shareTheGatewayAndAWifiDeviceAsCodes() {
        // An empty dev_id with ZIGBEE_SHARE shares the whole gateway.
        val gw = Robolectric.buildActivity(ShareActivity::class.java,
            android.content.Intent().putExtra("dev_id", "").putExtra("type", ConstantUtils.ZIGBEE_SHARE)).setup().get()
        val text = gw.findViewById<TextView>(R.id.vShare_text)
        StandIn.waitUntil("gateway code") { text.text.toString() == gw.getString(R.string.share_user_id) }
        assertNotNull(gw.findViewById<ImageView>(R.id.vScanCode).drawable)
        // The vAuthManager button stays hidden for a gateway share. For the Wi-Fi device share
        // below it opens AuthManagerActivity.
        assertEquals(View.GONE, gw.findViewById<View>(R.id.vAuthManager).visibility)
        val codes = StandIn.server!!.home().getAsJsonObject("share_codes")
        // The server must have stored a share code for GW00000001.
        assertTrue(codes.entrySet().any { it.value.asJsonObject["sn"]?.asString == "GW00000001" })

        val dev = Robolectric.buildActivity(ShareActivity::class.java,
            android.content.Intent().putExtra("dev_id", "W1").putExtra("type", ConstantUtils.WIFI_SHARE)).setup().get()
        val devText = dev.findViewById<TextView>(R.id.vShare_text)
        StandIn.waitUntil("device code") { devText.text.toString() == dev.getString(R.string.share_device_auth) }
        assertNotNull(dev.findViewById<ImageView>(R.id.vScanCode).drawable)
        dev.findViewById<View>(R.id.vAuthManager).performClick()
        val members = shadowOf(dev).nextStartedActivity
        assertEquals(AuthManagerActivity::class.java.name, members.component!!.className)
        // The one share code made for W1. Its key goes into the scanned URL below.
        val shared = StandIn.server!!.home().getAsJsonObject("share_codes").entrySet().single { it.value.asJsonObject["dev_id"]?.asString == "W1" }

        // the code, scanned, adds the shared device
        val scan = scanner()
        // Scanning the shared code closes the scanner and adds the device, which completes the
        // share round trip.
        scan.onScanQRCodeSuccess("http://standin.local/share?type=sharewifi&code=${shared.key}")
        StandIn.waitUntil("wifi device") { scan.isFinishing }
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast())
    }
}
