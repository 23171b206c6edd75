/*
 * Drives the gateway list screen and its child-gateway screen under Robolectric against the
 * StandIn server, covering switching, a refused switch and renaming. Each test logs in, opens the
 * config chooser so the app connects, then builds SwitchGatewayActivity and waits for its
 * RecyclerView rows. Assertions read both the app's UserHomeCache and the JSON the server keeps.
 * tearDown stops the server and waits until both socket managers report disconnection, which the
 * next test's fresh connection relies on.
 */
package com.belnovio.smarthome.module.gateway

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.gateway.config.GatewayConfigChooseActivity
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SwitchGatewayActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Waits until the list has exactly count children and the first child already holds the view
     * name, so the rows are bound and not just laid out; the list is returned for positional
     * reads.
     */
    private fun rows(activity: Activity, count: Int, name: Int = R.id.vName): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.vGatewayList)
        StandIn.waitUntil("$count rows") { list.childCount == count && list.getChildAt(0).findViewById<View>(name) != null }
        return list
    }

    /**
     * getChildAt indexes attached views, so this relies on rows() having seen every row attached.
     */
    private fun name(list: RecyclerView, row: Int, id: Int = R.id.vName) = list.getChildAt(row).findViewById<TextView>(id).text.toString()

    /** Types [name] into the shown edit dialog and confirms it. */
    private fun rename(activity: Activity, name: String) {
        // The edit field is looked up from the window's decor view and waited for before typing;
        // setText replaces any name already in it.
        StandIn.waitUntil("edit dialog") { activity.window.decorView.findViewById<View>(R.id.vEditText) != null }
        activity.window.decorView.findViewById<EditText>(R.id.vEditText).setText(name)
        activity.window.decorView.findViewById<View>(R.id.vConfirm).performClick()
        // lets the dialog's closing animation end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The list, opened once the app is on line (as the main screen has it before). */
    private fun gatewayScreen(): Activity {
        // The chooser is only built so the app connects; waitConnected must return before the list
        // screen is set up, and the chooser itself is not kept.
        Robolectric.buildActivity(GatewayConfigChooseActivity::class.java).setup()
        StandIn.waitConnected()
        return Robolectric.buildActivity(SwitchGatewayActivity::class.java).setup().get()
    }

    @Test
    fun tappingAnotherGatewaySwitchesToIt() {
        val activity = gatewayScreen()
        val list = rows(activity, 2)
        // (the app keeps the gateway it was on between tests)
        val from = if (UserHomeCache.gatewayInfo?.sn_number == "GW00000001") 0 else 1
        // The other of the two rows: from 0 gives 1 and from 1 gives 0.
        val to = 1 - from
        // The current gateway shows its signal (reported -62 / -70, shown +6).
        StandIn.waitUntil("signal") { list.getChildAt(from).findViewById<TextView>(R.id.vGateWaySignal).visibility == View.VISIBLE }
        assertTrue(name(list, from, R.id.vGateWaySignal).contains(listOf("-56", "-64")[from]))
        // A switch the server refuses is told, and a later tap still switches.
        val target = listOf("GW00000001", "GW00000002")[to]
        // Rewrites the sn of the one gateway entry whose sn equals old; single throws on zero or
        // several matches, so the restore must name "GW_GONE".
        fun serverSn(old: String, new: String) = StandIn.server!!.change { home ->
            home.getAsJsonArray("gateways").map { it.asJsonObject }.single { it["sn"].asString == old }.addProperty("sn", new)
        }
        serverSn(target, "GW_GONE")
        // With its sn hidden on the server, tapping the target row should only produce the refusal
        // toast.
        list.getChildAt(to).performClick()
        StandIn.waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "网关不存在或没有权限" }
        serverSn("GW_GONE", target)
        // The same row view is tapped again once the server's sn is restored.
        list.getChildAt(to).performClick()
        // A successful switch finishes the list screen.
        StandIn.waitUntil("switched") { activity.isFinishing }
        assertEquals(listOf("GW00000001", "GW00000002")[to], UserHomeCache.gatewayInfo?.sn_number)
        // The expected toast is the target gateway's home name followed by its online status text.
        assertEquals(listOf("我的家", "办公室")[to] + "网关状态在线", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renameChecksTheNameThenSavesIt() {
        val activity = gatewayScreen()
        val list = rows(activity, 2)
        // Read before renaming, since the rename is checked on the server under this sn.
        val current = UserHomeCache.gatewayInfo!!.sn_number
        activity.findViewById<View>(R.id.vUpdate).performClick()
        // A name of only spaces is refused with gateway_name_null, as an empty one would be.
        rename(activity, "  ")
        assertEquals(activity.getString(R.string.gateway_name_null), ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.vUpdate).performClick()
        rename(activity, "新家")
        StandIn.waitUntil("renamed") { StandIn.server!!.gateway(current)["gw_name"].asString == "新家" }
        // Either row may be the current gateway, because the current one carries over between
        // tests.
        StandIn.waitUntil("row") { name(list, 0) == "新家" || name(list, 1) == "新家" }
    }

    @Test
    fun childGatewaysAreListedAndRenamed() {
        val activity = gatewayScreen()
        rows(activity, 2).getChildAt(0).findViewById<View>(R.id.childGateway).performClick()
        // peekNextStartedActivity waits without consuming; the next line then takes the intent.
        StandIn.waitUntil("child screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        // Built from the list's intent so the child screen gets what the list passed; its title
        // shows the home name.
        val child = Robolectric.buildActivity(ChildGatewayActivity::class.java, intent).setup().get()
        assertEquals("我的家", child.findViewById<TextView>(R.id.vTitle).text.toString())
        // Child rows use childGatewayName instead of vName, so rows() is given that id.
        val children = rows(child, 1, R.id.childGatewayName)
        val row = children.getChildAt(0)
        assertEquals("二楼子网关", row.findViewById<TextView>(R.id.childGatewayName).text.toString())
        assertEquals(child.getString(R.string.online_gateway), row.findViewById<TextView>(R.id.childGatewayState).text.toString())
        row.performClick()
        rename(child, "")
        assertEquals(child.getString(R.string.gateway_name_null), ShadowToast.getTextOfLatestToast())
        // The row is fetched again rather than reusing the earlier view.
        children.getChildAt(0).performClick()
        rename(child, "车库子网关")
        StandIn.waitUntil("child renamed") {
            // The server keeps the child's name under child_gateways[0].child_name of GW00000001.
            StandIn.server!!.gateway("GW00000001")["child_gateways"].asJsonArray[0].asJsonObject["child_name"].asString == "车库子网关"
        }
        StandIn.waitUntil("row") { name(children, 0, R.id.childGatewayName) == "车库子网关" }
    }
}
