/*
 * Robolectric tests of MainActivity opened through MainScreen.open, with MainScreen.close after
 * each test. They cover tab switching from the bottom bar, the offline banner following the
 * gateway's online flag, and the defense dot driven by UserHomeCache.messageNum and the logout
 * emitter. They also cover the double back press that finishes the screen and disconnects both
 * sockets. resumedTab identifies the visible tab as the one resumed fragment.
 */
package com.belnovio.smarthome.module.main

import android.view.KeyEvent
import android.view.View
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseFragment
import com.belnovio.smarthome.module.device.DeviceFragment
import com.belnovio.smarthome.module.user.ui.PersonalFragment
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import kotlinx.android.synthetic.main.activity_main_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The main screen's tabs, offline banner, defense dot and leaving it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun tearDown() = MainScreen.close()

    /**
     * Only the visible tab's fragment is resumed, so single() also fails if two are resumed.
     */
    private fun MainActivity.resumedTab() = supportFragmentManager.fragments.single { it.isResumed }

    @Test
    fun theBottomBarSwitchesTheFourTabs() {
        val main = MainScreen.open().get()
        assertTrue(main.resumedTab() is HomeFragment)
        // Clicks go to device, defense, personal and then home again, so click i lands on page (i
        // + 1) % 4; the fourth click (i = 3) returns to page 0.
        listOf(R.id.vDevice to DeviceFragment::class.java, R.id.vDefense to DefenseFragment::class.java,
            R.id.vPersonal to PersonalFragment::class.java, R.id.vMain to HomeFragment::class.java
        ).forEachIndexed { i, (tab, fragment) ->
            main.findViewById<View>(tab).performClick()
            StandIn.waitUntil("tab $i") { fragment.isInstance(main.resumedTab()) }
            assertEquals((i + 1) % 4, main.vViewPager.currentItem)
        }
    }

    @Test
    fun theOfflineBannerFollowsTheGateway() {
        val main = MainScreen.open().get()
        // Starts online, so the banner must first be hidden.
        StandIn.waitUntil("online") { main.layoutOnline.visibility == View.GONE }
        StandIn.server!!.setGatewayOnline("GW00000001", false)
        StandIn.waitUntil("offline banner") { main.layoutOnline.visibility == View.VISIBLE }
        StandIn.server!!.setGatewayOnline("GW00000001", true)
        StandIn.waitUntil("banner gone") { main.layoutOnline.visibility == View.GONE }
    }

    @Test
    fun theDefenseDotShowsUnhandledMessagesAndGoesOnLogout() {
        val controller = MainScreen.open()
        val main = controller.get()
        val dot = main.findViewById<View>(R.id.vDot)
        // Set directly in the cache before the resume, so the activity reads the count on its
        // resume path.
        UserHomeCache.messageNum = 2
        // back on the main screen from another one
        controller.pause().resume()
        assertEquals(View.VISIBLE, dot.visibility)
        // Emitting true on the activity's static logout emitter must hide the dot.
        MainActivity.logoutRefreshObservableEmitter!!.onNext(true)
        StandIn.waitUntil("dot gone") { dot.visibility == View.GONE }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesAndClosesBothSockets() {
        val main = MainScreen.open().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // true means the activity consumed the back key instead of finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // a second press after more than 2 s only warns again
        main.exitTime -= 2500
        // Cleared so that the next check sees a new toast and not the first one.
        ShadowToast.reset()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The third press follows the second within 2 s, so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
        // Both disconnects are asynchronous, so they are polled.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }
}
