/*
 * Covers two areas against the StandIn server for gateway GW00000001: the smart lock tile on the
 * main screen, and hiding a device from a bind group's member list. The lock tests push states for
 * device 13 through reportDeviceState, then check the tile's message badge, the prompt asking to
 * open the lock, and the intent that the message area starts. One lock test taps the message area
 * during the very first layout, and another logs in with a second account to check that no prompt
 * is shown. The bind test opens MainActivity first, then BindListActivity, and toggles is_hide on
 * device 1 twice. tearDown closes every screen that DeviceScreens opened.
 */
package com.belnovio.smarthome.module.device

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseMsgActivity
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.module.set.system.bind.BindListActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.views
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The smart lock from its Home tile, and showing or hiding a device from a bind group's member list. */
@RunWith(RobolectricTestRunner::class)
class LockAndDeviceListTest {
    /**
     * Serial of the gateway on the server under which device() looks up devices.
     */
    private val sn = "GW00000001"

    @After fun tearDown() = DeviceScreens.close()

    /**
     * Server-side JSON of a device; the !! makes an unknown id fail the test at once.
     */
    private fun device(id: String) = StandIn.server!!.device(sn, id)!!

    /**
     * Searches the views under the window's decor view, not just the activity layout, so text in
     * dialogs attached to that window is found as well.
     */
    private fun textShown(main: MainActivity, text: String) =
        views(main.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    @Test
    fun theLockTileAsksToOpenAndLeadsToItsMessages() {
        // DeviceScreens.open starts the server and logs in when no server exists yet, and returns
        // only once the gateway info is loaded.
        val main = DeviceScreens.open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.vDeviceList)
        StandIn.waitUntil("lock tile") { texts(list, R.id.vTitle).contains("入户门锁") }
        // tile() and badge() look the row up again on every call, so they read whichever row holds
        // 入户门锁 at that moment.
        fun tile() = row(list, texts(list, R.id.vTitle).indexOf("入户门锁"))
        // createdFromResId gives the resource the badge drawable was loaded from, compared with
        // R.drawable ids below.
        fun badge() = shadowOf(tile().findViewById<ImageView>(R.id.vMessage).drawable).createdFromResId

        // A plain tap on the lock tile only shows the lock_click_prompt toast.
        tile().performClick()
        assertEquals(main.getString(R.string.lock_click_prompt), ShadowToast.getTextOfLatestToast())

        // the lock asks to be opened and reports an alarm time
        StandIn.server!!.reportDeviceState(sn, "13", mapOf("dev_state" to "0303640000", "war_time" to "1700000100"))
        // The prompt names the lock, so the expected text is built from the same format string
        // with "入户门锁".
        StandIn.waitUntil("open request") { idle(); textShown(main, main.getString(R.string.lock_request_open, "入户门锁")) }
        // The same pushed state switches the badge to security_record_logo.
        StandIn.waitUntil("message badge") { badge() == R.drawable.security_record_logo }
        val ok = shown<TextView>(main, R.id.ok)
        // OK cannot be clicked at first, so the wait lets its countdown finish before the tap.
        StandIn.waitUntil("OK counts down") { idle(); ok.isClickable }
        ok.performClick()
        StandIn.waitUntil("opened") { idle(); textShown(main, "门锁已开") }
        // Confirming writes a new dev_state for device 13 to the server, and the screen shows
        // 门锁已开.
        assertEquals("0000640500", device("13").getAsJsonObject("status").get("dev_state").asString)

        // The message area starts DefenseMsgActivity for device 13 with INTENT_TYPE 2 and resets
        // the badge to step_dot_logo.
        tile().findViewById<View>(R.id.layoutMessage).performClick()
        val messages = shadowOf(main).nextStartedActivity
        assertEquals(DefenseMsgActivity::class.java.name, messages.component!!.className)
        assertEquals("13", messages.getStringExtra(DefenseMsgActivity.DEV_ID))
        assertEquals(2, messages.getIntExtra(DefenseMsgActivity.INTENT_TYPE, 0))
        assertEquals(R.drawable.step_dot_logo, badge())
    }

    @Test
    fun theLockTileTappedAtOnceLeadsToItsMessages() {
        val main = DeviceScreens.open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.vDeviceList)
        // The message area is tapped the moment the tile is laid out, before the lock mode list has come.
        var tapped = false
        var crash: Throwable? = null
        // The listener runs on every global layout, so the first layout that shows the lock's
        // title gets the tap.
        list.viewTreeObserver.addOnGlobalLayoutListener {
            val title = views(list).firstOrNull { it is TextView && it.text.toString() == "入户门锁" }
            if (!tapped && title != null) {
                tapped = true
                // findContainingItemView maps the title TextView back to the RecyclerView row that
                // holds it.
                crash = runCatching { list.findContainingItemView(title)!!.findViewById<View>(R.id.layoutMessage).performClick() }.exceptionOrNull()
            }
        }
        StandIn.waitUntil("lock tile tapped") { idle(); tapped }
        assertNull("crash", crash)
        // Even when tapped that early, the tap must start DefenseMsgActivity for device 13.
        val messages = shadowOf(main).nextStartedActivity
        assertEquals(DefenseMsgActivity::class.java.name, messages.component!!.className)
        assertEquals("13", messages.getStringExtra(DefenseMsgActivity.DEV_ID))
    }

    @Test
    fun onlyTheAdminIsAskedToOpenTheLock() {
        // The server is started and logged in with the second account here, so DeviceScreens.open
        // finds a server and skips its own login.
        StandIn.start()
        StandIn.login("13800000001", "home5678")
        val main = DeviceScreens.open(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.vDeviceList)
        StandIn.waitUntil("lock tile") { texts(list, R.id.vTitle).contains("入户门锁") }
        fun badge() = shadowOf(row(list, texts(list, R.id.vTitle).indexOf("入户门锁")).findViewById<ImageView>(R.id.vMessage).drawable).createdFromResId

        StandIn.server!!.reportDeviceState(sn, "13", mapOf("dev_state" to "0303640000", "war_time" to "1800000000"))
        // This account's level in the cached gateway info is "3".
        assertEquals("3", UserHomeCache.gatewayInfo?.user_info?.level)
        // The badge still changes for this account, so the pushed state did arrive.
        StandIn.waitUntil("message badge") { badge() == R.drawable.security_record_logo }
        // One more idle after the badge gives any prompt time to show before the check that none
        // is shown.
        idle()
        assertEquals(false, textShown(main, main.getString(R.string.lock_request_open, "入户门锁")))
    }

    @Test
    fun hidesAndShowsAMemberOfABindGroup() {
        // the app is connected before the bind list asks for its groups
        DeviceScreens.open(MainActivity::class.java)
        // Opened after MainActivity, BindListActivity loads the bind groups; the only group here
        // is 客厅联动.
        val screen = DeviceScreens.open(BindListActivity::class.java)
        val groups = screen.findViewById<RecyclerView>(R.id.vBindList)
        StandIn.waitUntil("bind groups") { texts(groups, R.id.vName) == listOf("客厅联动") }
        // layoutMore expands the group's member list, which is then read from the same row.
        row(groups, 0).findViewById<View>(R.id.layoutMore).performClick()
        val members = row(groups, 0).findViewById<RecyclerView>(R.id.vDevList)
        assertEquals(listOf("客厅主灯", "床头调光灯"), texts(members, R.id.vTitle))
        // The whetherHide marker is gone for a shown member and visible for a hidden one.
        fun marker() = row(members, 0).findViewById<View>(R.id.whetherHide).visibility

        assertEquals(View.GONE, marker())
        // Tapping a shown member asks with whether_to_hide_string, and confirming sets is_hide to
        // "1" on the server.
        row(members, 0).performClick()
        assertEquals(screen.getString(R.string.whether_to_hide_string), shown<TextView>(screen, R.id.vTitle).text.toString())
        shown<View>(screen, R.id.vOK).performClick()
        StandIn.waitUntil("hidden") { idle(); device("1").get("is_hide").asString == "1" && marker() == View.VISIBLE }

        // Tapping the now hidden member asks with whether_to_display_string instead, and
        // confirming sets is_hide back to "0".
        row(members, 0).performClick()
        assertEquals(screen.getString(R.string.whether_to_display_string), shown<TextView>(screen, R.id.vTitle).text.toString())
        shown<View>(screen, R.id.vOK).performClick()
        StandIn.waitUntil("shown again") { idle(); device("1").get("is_hide").asString == "0" && marker() == View.GONE }
    }
}
