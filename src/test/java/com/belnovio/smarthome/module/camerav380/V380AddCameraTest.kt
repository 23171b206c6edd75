/*
 * Drives the V380 camera add flows under Robolectric against the StandIn server. There are two
 * flows: the network-access screen, where an ID and a new password are typed, and the LAN camera
 * list, reached from the router set-up guide. Each test first calls lanCamera to write system
 * properties that decide what the LAN scan finds and how the camera answers its login. It then
 * opens a screen, submits the form or picks a row, and waits for a toast. Outcomes are checked in
 * two places: the dev_password of the matching device in the server's home JSON, and the password
 * StandInSettings records for the camera itself.
 */
package com.belnovio.smarthome.module.camerav380

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.camera.add.ActivityGuideDeviceWifiConfig
import com.belnovio.smarthome.module.camerav380.add.V380NetworkAccessActivity
import com.belnovio.smarthome.module.camerav380.add.V380WifiOkCameraListActivity
import com.belnovio.smarthome.module.camerav380.v380.DeviceLoginManager
import com.belnovio.smarthome.support.DefenseBoxScreens
import com.belnovio.smarthome.support.DefenseBoxScreens.confirm
import com.belnovio.smarthome.support.DefenseBoxScreens.row
import com.belnovio.smarthome.support.CameraSession
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
import com.macrovideo.sdk.StandInSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A camera on the LAN gets a password and is bound to the account, typed in or picked from the list. */
@RunWith(RobolectricTestRunner::class)
class V380AddCameraTest {

    /**
     * Runs after every test, passed or failed, to end what CameraSession.open started.
     */
    @After fun tearDown() = CameraSession.end()

    /** The stand-in keeps the passwords it was given, so each test has cameras of its own. */
    private fun lanCamera(id: Int, password: String? = null, loginResult: String? = "256", more: String = "") {
        System.setProperty(StandInSettings.PROP_LAN, "$id,$id,192.168.1.20,8800,AA:BB$more")
        // The property is only written when a value is given, so a null loginResult leaves any
        // value already set untouched.
        loginResult?.let { System.setProperty(StandInSettings.PROP_LOGIN_RESULT, it) }
        password?.let { System.setProperty(StandInSettings.PROP_LOGIN_PASSWORD, it) }
    }

    /**
     * Searches every gateway's devices for an exact mac match and returns null when none has it;
     * the tests use that null to prove a camera was not added.
     */
    private fun camera(mac: String): JsonObject? = StandIn.server!!.home()["gateways"].asJsonArray
        .flatMap { it.asJsonObject["devices"].asJsonArray }.map { it.asJsonObject }
        .firstOrNull { it["mac"].asString == mac }

    /**
     * Only the most recent toast is compared, so an earlier toast with the same text still showing
     * also satisfies the wait.
     */
    private fun toastIs(text: String) = StandIn.waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Goes through the real fields and the OK click, so validation runs in the activity's own
     * click handling, as for a user.
     */
    private fun V380NetworkAccessActivity.submit(id: String, pwd: String, confirm: String) {
        findViewById<EditText>(R.id.deviceID).setText(id)
        findViewById<EditText>(R.id.editPasswd).setText(pwd)
        findViewById<EditText>(R.id.confirmPwd).setText(confirm)
        findViewById<View>(R.id.okConnection).performClick()
    }

    /**
     * A submit before the scan fills deviceInfo would not find the camera, as the unknown-ID case
     * below shows, so this waits for a non-empty list.
     */
    private fun accessScreen(): V380NetworkAccessActivity {
        val screen = CameraSession.open(V380NetworkAccessActivity::class.java)
        // The field is read by reflection, so renaming it in the activity breaks this helper only
        // at run time.
        val scanned = V380NetworkAccessActivity::class.java.getDeclaredField("deviceInfo").apply { isAccessible = true }
        StandIn.waitUntil("LAN scanned") { (scanned.get(screen) as List<*>).isNotEmpty() }
        return screen
    }

    @Test
    fun registersACameraWithTheNewPassword() {
        lanCamera(20001234)
        val screen = accessScreen()
        screen.submit("20001234", "abc123", "abc123")
        // Success means a toast, the screen finishing, and the new password stored both on the
        // account and on the camera.
        toastIs("摄像设备添加成功")
        assertTrue(screen.isFinishing)
        assertEquals("abc123", camera("camera20001234")!!["dev_password"].asString)
        assertEquals("abc123", StandInSettings.devicePassword(20001234))
        CameraSession.assertNoCrash()
    }

    @Test
    fun passwordFormGivesItsMessages() {
        lanCamera(20001234)
        val screen = accessScreen()
        // Case two leaves the confirmation empty too yet expects the password message, so the
        // password is checked before the confirmation. "abc12" fails on length and "abc12_" fails
        // on format, while "abc123" passes both.
        listOf(
            Triple("", "abc123", "abc123") to R.string.device_id_not_null,
            Triple("20001234", "", "") to R.string.device_pwd_not_null,
            Triple("20001234", "abc12", "abc12") to R.string.device_pwd_length,
            Triple("20001234", "abc12_", "abc12_") to R.string.device_pwd_format_not,
            Triple("20001234", "abc123", "") to R.string.confirm_pwd_not_null,
            Triple("20001234", "abc123", "abc124") to R.string.confirm_pwd_not_equal
        ).forEach { (input, message) ->
            screen.submit(input.first, input.second, input.third)
            // The toast is read straight after the click, with no wait, so each message must be
            // shown synchronously.
            assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // No invalid input closes the screen or reaches the server.
        assertFalse(screen.isFinishing)
        assertEquals(null, camera("camera20001234"))
    }

    @Test
    fun unknownOrUnansweringCameraAndRefusedAddKeepTheScreen() {
        // No login result is set for this camera, which the unanswered login below needs; the
        // ";12345678" suffix lets the scan list a second camera.
        lanCamera(20002234, loginResult = null, more = ";12345678")
        val screen = accessScreen()
        // an ID the scan did not find: the button waits for a new scan
        screen.submit("999", "abc123", "abc123")
        // The message appears at once, before any rescan has finished.
        assertEquals(screen.getString(R.string.not_search_device), ShadowToast.getTextOfLatestToast())
        StandIn.waitUntil("scanned again") { screen.findViewById<View>(R.id.okConnection).isEnabled }

        // the camera does not answer the login
        screen.submit("20002234", "abc123", "abc123")
        toastIs(screen.getString(R.string.device_change_pwd_fail))

        // the camera takes the password, but the account already has it
        System.setProperty(StandInSettings.PROP_LOGIN_RESULT, "256")
        screen.submit("12345678", "abc123", "abc123")
        toastIs("摄像头已存在")
        assertFalse(screen.isFinishing)
        // The server's existing camera12345678 keeps its stored password 888888, so a refused add
        // writes nothing.
        assertEquals("888888", camera("camera12345678")!!["dev_password"].asString)
        CameraSession.assertNoCrash()
    }

    /** The camera list, from the router set-up screen. */
    private fun lanList(): V380WifiOkCameraListActivity {
        val guide = CameraSession.open(ActivityGuideDeviceWifiConfig::class.java)
        guide.findViewById<View>(R.id.vWifiConfigList).performClick()
        val next = shadowOf(guide).nextStartedActivity
        // The guide is expected to start exactly the list activity; the list is then built from
        // that same intent, so any extras the guide sets reach it.
        assertEquals(V380WifiOkCameraListActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(V380WifiOkCameraListActivity::class.java, next).setup().get()
    }

    private fun V380WifiOkCameraListActivity.pick(id: Int) {
        // Rows read the ID followed by the MAC in parentheses; a scan record with no MAC gives
        // empty parentheses, as in the last test.
        findViewById<RecyclerView>(R.id.vList).row("$id(AA:BB)", R.id.vName).performClick()
        confirm("是否加入该设备")
    }

    @Test
    fun addsACameraFromTheLanList() {
        lanCamera(30001234)
        val list = lanList()
        list.pick(30001234)
        toastIs("摄像设备添加成功")
        // From the list, the account stores an empty dev_password, while the camera itself is left
        // with DeviceLoginManager.PWD.
        assertEquals("", camera("camera30001234")!!["dev_password"].asString)
        assertEquals(DeviceLoginManager.PWD, StandInSettings.devicePassword(30001234))
        CameraSession.assertNoCrash()
    }

    @Test
    fun lanListLoginFailuresShowTheirMessages() {
        // a camera that already has the app's password: the second login takes it
        lanCamera(30002234, password = DeviceLoginManager.PWD)
        val list = lanList()
        list.pick(30002234)
        toastIs("摄像设备添加成功")
        assertTrue(camera("camera30002234") != null)

        // a camera with a password of its own
        System.setProperty(StandInSettings.PROP_LAN, "20005678")
        System.setProperty(StandInSettings.PROP_LOGIN_PASSWORD, "other1")
        // The refresh rescans with the new property, which puts the "20005678()" row in the list.
        list.findViewById<View>(R.id.vRefresh).performClick()
        list.findViewById<RecyclerView>(R.id.vList).row("20005678()", R.id.vName).performClick()
        list.confirm("是否加入该设备")
        // A camera that rejects the password gets the verification-failed toast.
        toastIs("设备验证失败,请重置该设备")

        // a camera that does not answer
        System.clearProperty(StandInSettings.PROP_LOGIN_RESULT)
        list.findViewById<RecyclerView>(R.id.vList).row("20005678()", R.id.vName).performClick()
        list.confirm("是否加入该设备")
        toastIs("错误码-257")
        // Neither failure adds the camera to the account.
        assertEquals(null, camera("camera20005678"))
        CameraSession.assertNoCrash()
    }
}
