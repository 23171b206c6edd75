/*
 * Tests the register, forgot-password and change-password screens under Robolectric against the
 * StandIn server. Each screen is filled through fill(), which reaches the EditText inside a
 * LoginInputLayout row, and tapped through tap(), which clears toasts so the returned text belongs
 * to that tap. The order of the local checks is pinned by fixing one field at a time and reading
 * the next refusal; only input that passes them reaches the server, whose stored accounts are read
 * back through account(). tearDown waits for both sockets to close so the next test starts
 * disconnected.
 */
package com.belnovio.smarthome.module.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.module.user.ui.UserModifyActivity
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.google.gson.JsonElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Register, reset a forgotten password, and change the password while logged in. */
@RunWith(RobolectricTestRunner::class)
class PasswordScreensTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /** The text field inside one of the screen's input rows. */
    private fun Activity.field(id: Int): EditText = findViewById<LoginInputLayout>(id).findViewById(R.id.vContent)

    /**
     * vAuthContent is a plain EditText and is set directly; every other id is a LoginInputLayout
     * row. Pairs are applied in order.
     */
    private fun Activity.fill(vararg values: Pair<Int, String>) = values.forEach { (id, text) ->
        if (id == R.id.vAuthContent) findViewById<EditText>(id).setText(text) else field(id).setText(text)
    }

    /** Taps [button] and returns the toast it shows. */
    private fun Activity.tap(button: Int): String? {
        // Clearing toasts first makes a tap that shows none return null instead of an earlier
        // toast.
        ShadowToast.reset()
        findViewById<View>(button).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Opens login, taps the link, checks the started intent targets cls and builds cls from that
     * intent.
     */
    private fun <A : Activity> openFromLogin(link: Int, cls: Class<A>): A {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(link).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Finds the server's account with this phone, or null when there is none.
     */
    private fun account(phone: String): JsonElement? =
        StandIn.server!!.home().getAsJsonArray("accounts").firstOrNull { it.asJsonObject["phone"].asString == phone }

    /**
     * Waits for the resend countdown, which shows the send succeeded, then returns the code the
     * server recorded; !! fails the test if none was recorded.
     */
    private fun sendCode(activity: Activity, phone: String): String {
        activity.findViewById<View>(R.id.vSendAuthCode).performClick()
        StandIn.waitUntil("code sent") { activity.findViewById<TextView>(R.id.vSendAuthCode).text.startsWith("再次获取(") }
        return StandIn.server!!.lastSmsCode(phone)!!
    }

    @Test
    fun registerANewAccount() {
        val phone = "13900000001"
        val register = openFromLogin(R.id.vRegister, RegisterActivity::class.java)
        register.fill(R.id.vPhone to phone)
        val code = sendCode(register, phone)
        register.fill(R.id.vAuthContent to code, R.id.vPwd to "abcd1234", R.id.vPwdAgain to "abcd1234")
        // The toast is ignored; success shows as the screen finishing and starting MainActivity.
        register.tap(R.id.vRegist)
        StandIn.waitUntil("registered") { register.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        assertEquals("abcd1234", account(phone)!!.asJsonObject["password"].asString)
        assertTrue(MyUser.isOnline)
        assertEquals(phone, MyUser.account)
        assertEquals(phone, LocalSetCache.getAccountHistory())
    }

    @Test
    fun registerChecksItsFieldsInOrder() {
        // Built directly, without logging in, since only local checks and one server refusal are
        // tested.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.fill(R.id.vPhone to "1390000")
        // Sending a code checks the phone as registering does.
        assertEquals("请输入正确的手机号码", register.tap(R.id.vSendAuthCode))
        assertEquals("请输入正确的手机号码", register.tap(R.id.vRegist))
        register.fill(R.id.vPhone to "13900000001")
        assertEquals("验证码不能为空", register.tap(R.id.vRegist))
        register.fill(R.id.vAuthContent to "123456")
        assertEquals("密码不能为空", register.tap(R.id.vRegist))
        register.fill(R.id.vPwd to "abc123")
        assertEquals("确认密码不能为空", register.tap(R.id.vRegist))
        register.fill(R.id.vPwdAgain to "abc124")
        assertEquals("两次密码不一致", register.tap(R.id.vRegist))
        register.fill(R.id.vPwdAgain to "abc123")
        // "abc123" has six characters, fewer than eight.
        assertEquals("密码长度小于8", register.tap(R.id.vRegist))
        register.fill(R.id.vPwd to "abcdefgh", R.id.vPwdAgain to "abcdefgh")
        // "abcdefgh" has the length but only letters and is refused, while "abcd1234" passes the
        // local checks.
        assertEquals("密码不符合格式", register.tap(R.id.vRegist))
        // a wrong code is the server's to refuse
        register.fill(R.id.vPwd to "abcd1234", R.id.vPwdAgain to "abcd1234")
        register.tap(R.id.vRegist)
        // "123456" was never sent by the server, so it refuses the code and no account is created.
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(register.isFinishing)
        assertEquals(null, account("13900000001"))
    }

    @Test
    fun resetAForgottenPassword() {
        val reset = openFromLogin(R.id.vForgetPwd, ConvertPwdActivity::class.java)
        reset.fill(R.id.vPhone to StandIn.PHONE)
        val code = sendCode(reset, StandIn.PHONE)
        // The reset screen's code field is vCode, a LoginInputLayout row, so it goes through
        // field() rather than the vAuthContent case.
        reset.fill(R.id.vCode to code, R.id.vPwd to "newpass99", R.id.vPwdAgain to "newpass99")
        reset.tap(R.id.vUpdate)
        StandIn.waitUntil("reset") { reset.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // The server's stored password for the account is replaced.
        assertEquals("newpass99", account(StandIn.PHONE)!!.asJsonObject["password"].asString)
    }

    @Test
    fun resetChecksAMismatchFirstThenItsFieldsInOrder() {
        val reset = Robolectric.buildActivity(ConvertPwdActivity::class.java).setup().get()
        reset.fill(R.id.vPwd to "a")
        // "a" against an empty second field is refused as a mismatch before the empty phone is
        // checked.
        assertEquals("两次输入的密码不一致", reset.tap(R.id.vUpdate))
        // Clearing vPwd makes both password fields empty and therefore equal, so the next refusal
        // is the phone's.
        reset.fill(R.id.vPwd to "")
        assertEquals("请输入正确的手机号码", reset.tap(R.id.vUpdate))
        reset.fill(R.id.vPhone to StandIn.PHONE)
        assertEquals("验证码不能为空", reset.tap(R.id.vUpdate))
        reset.fill(R.id.vCode to "123456")
        assertEquals("密码不能为空", reset.tap(R.id.vUpdate))
        reset.fill(R.id.vPwd to "abc123", R.id.vPwdAgain to "abc123")
        assertEquals("密码长度小于8", reset.tap(R.id.vUpdate))
        reset.fill(R.id.vPwd to "12345678", R.id.vPwdAgain to "12345678")
        // "12345678" is digits only and is refused on format.
        assertEquals("密码不符合格式", reset.tap(R.id.vUpdate))
        reset.fill(R.id.vPhone to "1380000")
        // Sending a code checks the phone on its own.
        assertEquals("请输入正确的手机号码", reset.tap(R.id.vSendAuthCode))
    }

    @Test
    fun changeThePasswordWhileLoggedIn() {
        // The profile and change-password screens need a logged-in user.
        StandIn.login()
        val profile = Robolectric.buildActivity(UserModifyActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.vModifyPwd).performClick()
        val change = Robolectric.buildActivity(UpdatePwdActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        change.fill(R.id.vOldPwd to StandIn.PASSWORD, R.id.vNewPwd to "abcd5678", R.id.vNewPwdAgain to "abcd5678")
        change.tap(R.id.vUpdate)
        StandIn.waitUntil("changed") { change.isFinishing }
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast())
        assertEquals("abcd5678", account(StandIn.PHONE)!!.asJsonObject["password"].asString)
        // MyUser keeps the new password and stays online.
        assertEquals("abcd5678", MyUser.getPwd())
        assertTrue(MyUser.isOnline)
    }

    @Test
    fun changeChecksAMismatchFirstThenItsFieldsAndTheOldPassword() {
        StandIn.login()
        val change = Robolectric.buildActivity(UpdatePwdActivity::class.java).setup().get()
        change.fill(R.id.vNewPwd to "abcd5678")
        // A mismatch between the new passwords is reported before the empty old password.
        assertEquals("两次输入的密码不一致", change.tap(R.id.vUpdate))
        change.fill(R.id.vNewPwdAgain to "abcd5678")
        assertEquals("旧密码不能为空", change.tap(R.id.vUpdate))
        change.fill(R.id.vOldPwd to "wrong123", R.id.vNewPwd to "", R.id.vNewPwdAgain to "")
        // With the old password filled and both new ones empty, the empty new password is refused
        // next.
        assertEquals("新密码不能为空", change.tap(R.id.vUpdate))
        change.fill(R.id.vNewPwd to "abc56", R.id.vNewPwdAgain to "abc56")
        // "abc56" has five characters, fewer than eight.
        assertEquals("新密码长度小于8", change.tap(R.id.vUpdate))
        change.fill(R.id.vNewPwd to "abcdefgh", R.id.vNewPwdAgain to "abcdefgh")
        assertEquals("新密码不符合格式", change.tap(R.id.vUpdate))
        change.fill(R.id.vNewPwd to "abcd5678", R.id.vNewPwdAgain to "abcd5678")
        change.tap(R.id.vUpdate)
        // A wrong old password passes the local checks, and the server refuses it; the screen
        // stays open and the stored password is unchanged.
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "旧密码错误" }
        assertFalse(change.isFinishing)
        assertEquals(StandIn.PASSWORD, account(StandIn.PHONE)!!.asJsonObject["password"].asString)
    }

    @Test
    fun eachToggleShowsAndMasksItsOwnPasswordField() {
        // Logged in, so UpdatePwdActivity can be built.
        StandIn.login()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val reset = Robolectric.buildActivity(ConvertPwdActivity::class.java).setup().get()
        val change = Robolectric.buildActivity(UpdatePwdActivity::class.java).setup().get()
        // Seven (screen, toggle, field) triples, each toggle paired with the field it should
        // affect and no other.
        listOf(Triple(register, R.id.registerEditPwdBtn, R.id.vPwd), Triple(register, R.id.againEditPwdBtn, R.id.vPwdAgain),
            Triple(reset, R.id.converEditPwdBtn, R.id.vPwd), Triple(reset, R.id.converAgainEditPwdBtn, R.id.vPwdAgain),
            Triple(change, R.id.vOldPwdBtn, R.id.vOldPwd), Triple(change, R.id.vNewPwdBtn, R.id.vNewPwd),
            Triple(change, R.id.vNewPwdAgainBtn, R.id.vNewPwdAgain)).forEach { (screen, toggle, id) ->
            val field = screen.field(id)
            field.setText("abcd1234")
            // The cursor is put at 0 first, so checking the toggle must move it to the end: 8, the
            // length of "abcd1234".
            field.setSelection(0)
            screen.findViewById<ToggleButton>(toggle).isChecked = true
            // The toggle's resource name is put in the message, so a failure names the toggle.
            assertTrue("${screen.resources.getResourceEntryName(toggle)} shows", field.transformationMethod is HideReturnsTransformationMethod)
            assertEquals(8, field.selectionEnd)
            screen.findViewById<ToggleButton>(toggle).isChecked = false
            // Unchecking the toggle masks the field again.
            assertTrue("${screen.resources.getResourceEntryName(toggle)} masks", field.transformationMethod is PasswordTransformationMethod)
        }
    }
}
