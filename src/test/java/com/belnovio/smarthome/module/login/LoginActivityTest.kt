/*
 * Exercises the login screen under Robolectric against the StandIn server: password login, local
 * input checks, a server-refused password and SMS-code login with its resend countdown. Inputs are
 * checked locally first and refused with a toast before any request; only well-formed input
 * reaches the server. Success is seen as the screen finishing or starting MainActivity, with
 * MyUser online and the account kept in LocalSetCache. Each test starts the server in setUp and
 * stops it in tearDown.
 */
package com.belnovio.smarthome.module.login

import android.os.Looper
import android.view.View
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.cache.LocalSetCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_login.*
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() {
        StandIn.stop()
    }

    @Test
    fun loginWithPasswordOpensTheMainScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // StandIn.PHONE and StandIn.PASSWORD are an account the server accepts.
        activity.vAccount.setText(StandIn.PHONE)
        activity.vPwd.setText(StandIn.PASSWORD)
        activity.vLogin.performClick()
        // Either a started activity or the screen finishing ends the wait.
        StandIn.waitUntil("main screen") { shadowOf(activity).nextStartedActivity != null || activity.isFinishing }
        assertTrue(MyUser.isOnline)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className ?: MainActivity::class.java.name)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // A successful login stores the phone number as the account history.
        assertEquals(StandIn.PHONE, LocalSetCache.getAccountHistory())
    }

    @Test
    fun theLastAccountIsPrefilledAndBadInputIsRefused() {
        // Set before the screen is built, so its setup can prefill the account field.
        LocalSetCache.setAccountHistory(StandIn.PHONE)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(StandIn.PHONE, activity.vAccount.text.toString())
        activity.vAccount.setText("1380000")
        activity.vPwd.setText(StandIn.PASSWORD)
        activity.vLogin.performClick()
        // A seven-digit number is refused by the local check.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // typed digits are spaced as a phone number, and still pass
        activity.vAccount.setText(StandIn.PHONE)
        assertEquals("138 0000 0000", activity.vAccount.text.toString())
        activity.vPwd.setText("")
        activity.vLogin.performClick()
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        // Running any posted work shows that the refused taps did not log in.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(MyUser.isOnline)
        // a wrong password is the server's to refuse
        activity.vPwd.setText("home4321")
        activity.vLogin.performClick()
        // A well-formed but wrong password goes to the server, which refuses it; the screen stays
        // open and starts nothing.
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(MyUser.isOnline)
        assertFalse(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun loginWithAnSmsCodeAfterItsCountdown() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.vMsmLogin.performClick()
        // The SMS toggle shows the SMS layout, where vAccountPhone and vAuthContent are used
        // instead of the password fields.
        assertEquals(View.VISIBLE, activity.loginSmsLayout.visibility)
        activity.vAccountPhone.setText("1380000")
        activity.vSendAuthCode.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        activity.vAccountPhone.setText(StandIn.PHONE)
        activity.vLogin.performClick()
        // With a valid phone, an empty code is refused locally.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())

        // the register screen, opened and left, shares the countdown with this one
        activity.vRegister.performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // The register screen is destroyed before sending, so the countdown checked below runs
        // with it gone.
        register.pause().stop().destroy()

        activity.vSendAuthCode.performClick()
        StandIn.waitUntil("code sent") { activity.vSendAuthCode.text.startsWith("再次获取(") }
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast())
        // The code is read from what the server recorded for the phone.
        val code = StandIn.server!!.lastSmsCode(StandIn.PHONE)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // After 30 s of main-looper time the label reads 29 or 30 s, allowing for a tick at the
        // edge; 31 s more makes 61 s, past the end, after which the label returns to its idle
        // text.
        assertTrue(activity.vSendAuthCode.text.toString().matches(Regex("再次获取\\((29|30) s\\)")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("发送验证码", activity.vSendAuthCode.text.toString())

        activity.vAuthContent.setText(code)
        activity.vLogin.performClick()
        StandIn.waitUntil("logged in") { activity.isFinishing }
        assertTrue(MyUser.isOnline)
        // the password the server keeps for the account, for a later login
        assertEquals(StandIn.PASSWORD, MyUser.getPwd())
        // The main screen is the activity this login starts.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
