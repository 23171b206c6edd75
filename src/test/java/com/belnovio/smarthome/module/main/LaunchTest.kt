/*
 * Robolectric tests of the launch path. SplashActivity is built with setup, the Intent it starts
 * is read with next, and that Intent is used to build MainActivity. setUp resets the app and home
 * through MainScreen.reset without logging in. Tests that need a user call StandIn.login
 * themselves, and tearDown waits for the sockets to close. The cases are: no user, where login
 * opens; a logged-in user, who stays on home; a splash paused before its timer; and a splash that
 * is not the task root.
 */
package com.belnovio.smarthome.module.main

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.SplashActivity
import com.belnovio.smarthome.module.login.LoginActivity
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_main_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app from its launcher. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() = MainScreen.reset()
    @After fun tearDown() = MainScreen.close()

    /** The next screen [from] starts (permission requests are not screens). */
    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        // Polled because the splash starts the next screen from its timer thread.
        // nextStartedActivity removes each intent it returns, so intents without a component, such
        // as permission requests, are dropped until a screen appears.
        StandIn.waitUntil("the next screen") {
            intent = shadowOf(from).nextStartedActivity
            intent?.component != null
        }
        return intent!!
    }

    private fun splashToMain(): MainActivity {
        // setup drives create, start and resume, so the logo must already be in the layout.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(splash.findViewById<ImageView>(R.id.vLogo))
        val toMain = next(splash)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // The splash starts the main screen and then finishes, both on its timer's thread.
        StandIn.waitUntil("the splash to finish") { splash.isFinishing }
        // MainActivity is built from the splash's own Intent, so any extras it carries reach the
        // main screen.
        return Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
    }

    @Test
    fun nobodyLoggedInGoesFromTheSplashThroughTheMainScreenToLogin() {
        val main = splashToMain()
        assertEquals(LoginActivity::class.java.name, next(main).component!!.className)
    }

    @Test
    fun aLoggedInUserStaysOnTheMainScreensHomeTab() {
        // Logging in before the splash lets the main screen find a session.
        StandIn.login()
        val main = splashToMain()
        StandIn.waitConnected()
        // nextStartedActivity returns null once the queue is empty, which ends the loop. Every
        // activity started up to then is checked, and none may be login.
        while (true) {
            val started = shadowOf(main).nextStartedActivity ?: break
            assertFalse("login opened", started.component?.className == LoginActivity::class.java.name)
        }
        assertEquals(0, main.vViewPager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.single { it.isResumed } is HomeFragment)
    }

    @Test
    fun aSplashLeftBeforeItsTimerOpensNoMainScreen() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is paused before its timer fires.
        controller.pause()
        // The deadline is 2500 ms of wall-clock time after the pause and is polled, not advanced
        // through the looper.
        val pastTimer = System.currentTimeMillis() + 2500
        StandIn.waitUntil("past the splash's timer") { System.currentTimeMillis() > pastTimer }
        // generateSequence stops at the first null, so this drains everything the splash started.
        val started = generateSequence { shadowOf(controller.get()).nextStartedActivity }.toList()
        assertFalse("main screen opened", started.any { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun aSplashOnTopOfARunningTaskClosesAtOnce() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // The flag is set before create so that onCreate already sees it.
        shadowOf(controller.get()).setIsTaskRoot(false)
        // Android does not resume a screen that finished in onCreate.
        val splash = controller.create().get()
        assertTrue(splash.isFinishing)
        // A missing logo means the layout was never set.
        assertNull(splash.findViewById<ImageView>(R.id.vLogo))
    }
}
