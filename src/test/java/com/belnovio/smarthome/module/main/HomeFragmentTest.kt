/*
 * Robolectric tests that drive the HomeFragment inside a MainActivity opened by MainScreen.open,
 * which logs in and waits until both sockets are identified and a gateway is chosen. setUp sets a
 * city system property and grants phone-state, storage and location permissions before any screen
 * opens. tearDown clears that property and calls MainScreen.close, so no socket is still connected
 * when the next test starts. Each test finds the fragment through home and then checks its views.
 * Asynchronous updates are polled with StandIn.waitUntil, and screens started by a tap are read
 * with MainScreen.next or nextScreen. Server-side changes go through StandIn.server, and the
 * fragment is expected to reflect them.
 */
package com.belnovio.smarthome.module.main

import android.Manifest
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cn.bingoogolapple.bgabanner.BGABanner
import com.baidu.location.LocationClient
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.device.music.MusicListActivity
import com.belnovio.smarthome.module.scan.share.QRcodeActivity
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.module.set.system.scene.SceneExecuteListActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.timing.TimingManagerActivity
import com.belnovio.smarthome.module.user.ui.PersonalFragment
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.support.rowTexts
import com.belnovio.smarthome.utils.DateUtils
import kotlinx.android.synthetic.main.activity_main_main.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The home dashboard of the main screen. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before fun setUp() {
        // The property is keyed by LocationClient.PROP_CITY and set before any test opens the
        // screen; tearDown clears it so it does not carry over to later test classes in the same
        // JVM.
        System.setProperty(LocationClient.PROP_CITY, "深圳市")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After fun tearDown() {
        System.clearProperty(LocationClient.PROP_CITY)
        MainScreen.close()
    }

    /**
     * single() fails the test if the activity holds no HomeFragment or more than one, so a
     * duplicated fragment is caught here.
     */
    private fun home(controller: ActivityController<MainActivity>): HomeFragment =
        controller.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    @Test
    fun theDashboardShowsDateWeatherBannerAndBothShortcutGridsWithLiveState() {
        val controller = MainScreen.open()
        val fragment = home(controller)
        val view = fragment.view!!
        // Weather arrives asynchronously after login, so its text is polled; the icon and the
        // three readings are checked only once it matches.
        StandIn.waitUntil("weather") { view.vWeatherText.text.toString() == "天气:晴" }
        assertEquals(R.drawable.home_sunlight_logo, shadowOf(view.vWeatherIcon.drawable).createdFromResId)
        assertTrue(view.vAir.text.endsWith("强") && view.vTemp.text.endsWith("28") && view.vPm.text.endsWith("18"))
        // The expected date comes from the same DateUtils helper, called at assertion time.
        assertEquals(DateUtils.getDateAndWeek(), view.tv_date.text.toString())

        // The gateway shortcut list and the Wi-Fi grid fill separately, so both must be non-empty
        // before the Wi-Fi title's visibility is checked.
        StandIn.waitUntil("grids") { fragment.shortcutList.isNotEmpty() && view.vwifiDeviceList.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, view.vwifiTitle.visibility)
        val light = fragment.shortcutList.first()
        // The target is the opposite of the current state: "01" becomes "00", and anything else,
        // including a null cmd, becomes "01". The following wait can therefore pass only through
        // the pushed report.
        val state = if (light.cmd?.get("dev_state") == "01") "00" else "01"
        // light is the object read before the push, so the wait only passes if the fragment
        // updates that same shortcut's cmd map.
        StandIn.server!!.reportDeviceState("GW00000001", light.devListBean.dev_id, mapOf("dev_state" to state))
        StandIn.waitUntil("live state") { light.cmd?.get("dev_state") == state }

        val banner = view.vBannerView.findViewById<BGABanner>(R.id.vBanner)
        // Two children means the banner has loaded its pages.
        StandIn.waitUntil("banner") { banner.childCount == 2 }
        // A DOWN and UP at the same point, 50 ms apart, form a tap that the banner handles as an
        // item click.
        val t = SystemClock.uptimeMillis()
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val web = MainScreen.next(controller)
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The opened URL only has to be one of the home's banner URLs, because the page shown at
        // the moment of the tap is not fixed.
        val urls = StandIn.server!!.home().getAsJsonArray("banners").map { it.asJsonObject.get("url").asString }
        assertTrue(web.getStringExtra(WebActivity.KEY_URL) in urls)

        // The avatar switches the main screen to the personal tab, which is page 3 of the view
        // pager.
        view.vAvatar.performClick()
        StandIn.waitUntil("personal tab") { controller.get().supportFragmentManager.fragments.single { it.isResumed } is PersonalFragment }
        assertEquals(3, controller.get().vViewPager.currentItem)
    }

    /**
     * Robolectric keeps the most recently shown popup. Each vMenu click shows one, so menu() is
     * read again after every click.
     */
    private fun menu() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    @Test
    fun theButtonsOpenMusicScenesTimersShopShareAndScan() {
        val controller = MainScreen.open()
        val view = home(controller).view!!
        view.vMusic.performClick()
        // nextScreen waits for the next started activity that has a component, so each click's
        // screen is consumed in turn.
        assertEquals(MusicListActivity::class.java.name, MainScreen.nextScreen(controller))
        view.vScene.performClick()
        assertEquals(SceneExecuteListActivity::class.java.name, MainScreen.nextScreen(controller))
        view.vTime.performClick()
        assertEquals(TimingManagerActivity::class.java.name, MainScreen.nextScreen(controller))
        view.vShop.performClick()
        assertEquals(ShopWebActivity::class.java.name, MainScreen.nextScreen(controller))
        view.vMenu.performClick()
        menu().contentView.findViewById<View>(R.id.vShare).performClick()
        assertEquals(ShareActivity::class.java.name, MainScreen.nextScreen(controller))
        // Choosing share must also dismiss the popup.
        assertTrue(!menu().isShowing)
        view.vMenu.performClick()
        menu().contentView.findViewById<View>(R.id.vScan).performClick()
        assertEquals(QRcodeActivity::class.java.name, MainScreen.nextScreen(controller))
    }

    @Test
    fun aHomeWithoutAMusicHostSaysSo() {
        // The change block runs after the reset and before login, so the gateway loses its devices
        // whose type starts with 0B01 before the app first loads them.
        val controller = MainScreen.open {
            MainScreen.gateway("GW00000001").getAsJsonArray("devices").removeAll { it.asJsonObject.get("dev_type").asString.startsWith("0B01") }
        }
        home(controller).view!!.vMusic.performClick()
        // The toast is polled because it appears only after the music-host lookup completes.
        StandIn.waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "没有音乐主机" }
    }

    @Test
    fun aWifiSocketGoneFromTheServerGoesBackWhenTappedAndItsRefusedDeleteIsShown() {
        val controller = MainScreen.open()
        val grid = home(controller).view!!.vwifiDeviceList
        StandIn.waitUntil("wifi sockets") { rowTexts(grid, R.id.vTitle).contains("卧室插座") }
        // the bedroom socket (off, shared with this user) is no longer theirs on the server, which refuses requests about it
        StandIn.server!!.change { home ->
            home.getAsJsonArray("wifi_devices").map { it.asJsonObject }.single { it.get("dev_id").asString == "W2" }
                .getAsJsonArray("users").removeAll { it.asJsonObject.get("user_id").asString == "WU1001" }
        }
        // socket() finds the row again by its title on every call, because the adapter may rebind
        // rows after each answer.
        fun socket() = row(grid, rowTexts(grid, R.id.vTitle).indexOf("卧室插座"))
        // The tap switches the row on straight away, before the server's refusal arrives.
        socket().performClick()
        assertEquals(View.VISIBLE, socket().findViewById<View>(R.id.vLineON).visibility)
        socket().performLongClick()
        // The long click opens a delete confirmation, and vOK confirms it.
        shown<View>(controller.get(), R.id.vOK).performClick()
        // the refused delete is told; the refused switch, answered before it, has put the row back to off
        StandIn.waitUntil("the refusal told") { ShadowToast.getTextOfLatestToast() == "设备不存在" }
        assertEquals(View.VISIBLE, socket().findViewById<View>(R.id.vLineOFF).visibility)
    }
}
