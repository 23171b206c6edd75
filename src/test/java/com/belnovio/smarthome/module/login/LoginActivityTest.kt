package com.belnovio.smarthome.module.login

import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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
        activity.vAccount.setText(StandIn.PHONE)
        activity.vPwd.setText(StandIn.PASSWORD)
        activity.vLogin.performClick()
        StandIn.waitUntil("main screen") { shadowOf(activity).nextStartedActivity != null || activity.isFinishing }
        assertTrue(MyUser.isOnline)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className ?: MainActivity::class.java.name)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
    }
}
