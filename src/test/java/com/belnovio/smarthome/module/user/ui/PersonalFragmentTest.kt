/*
 * Tests the personal tab of the main screen. It covers the user and member cards, which settings
 * groups and entries each role and gateway type sees, the shortcut buttons, and the dialogs for a
 * changed role or lost membership. openPersonal logs a user in through MainScreen, waits for the
 * home tab to refresh, then switches tabs and waits for the settings list. assertEntriesOpen
 * compares that list with a list of groups, each a list of the screens its entries must open in
 * order. The main screen is closed after every test.
 */
package com.belnovio.smarthome.module.user.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.about.AboutActivity
import com.belnovio.smarthome.module.about.EggActivity
import com.belnovio.smarthome.module.about.FeedbackActivity
import com.belnovio.smarthome.module.box.AddElectricBoxActivity
import com.belnovio.smarthome.module.camera.add.CameraPromptActivity
import com.belnovio.smarthome.module.gateway.SwitchGatewayActivity
import com.belnovio.smarthome.module.gateway.config.GatewayConfigChooseActivity
import com.belnovio.smarthome.module.main.HomeFragment
import com.belnovio.smarthome.module.main.MainScreen
import com.belnovio.smarthome.module.message.MessageActivity
import com.belnovio.smarthome.module.scan.auto.AutoScanActivity
import com.belnovio.smarthome.module.set.character.quickdev.QuickDeviceActivity
import com.belnovio.smarthome.module.set.character.quickscene.QuickSceneActivity
import com.belnovio.smarthome.module.set.character.room.RoomManagerActivity
import com.belnovio.smarthome.module.set.system.bind.BindListActivity
import com.belnovio.smarthome.module.set.system.defense.DefenseManagerActivity
import com.belnovio.smarthome.module.set.system.devmanager.DevManagerActivity
import com.belnovio.smarthome.module.set.system.infrared.InfraredDevActivity
import com.belnovio.smarthome.module.set.system.member.MemberManagerActivity
import com.belnovio.smarthome.module.set.system.room.RoomSetActivity
import com.belnovio.smarthome.module.set.system.scene.SceneManagerActivity
import com.belnovio.smarthome.module.set.system.signal.SignalManagerActivity
import com.belnovio.smarthome.module.set.system.timing.TimingManagerActivity
import com.belnovio.smarthome.module.wifi.WIFIProductsActivity
import com.belnovio.smarthome.socketapi.permission.PermissionApi
import com.belnovio.smarthome.support.StandIn
import kotlinx.android.synthetic.main.activity_egg.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.reflect.KClass

/** The personal tab. */
@RunWith(RobolectricTestRunner::class)
class PersonalFragmentTest {
    @After fun tearDown() = MainScreen.close()

    /**
     * Set by openPersonal and read by the checks that need the activity, so openPersonal must run
     * first in each test.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** The main screen of the user of [phone] on the personal tab, its settings list loaded. */
    private fun openPersonal(phone: String = StandIn.PHONE, password: String = StandIn.PASSWORD, change: () -> Unit = {}): View {
        // change is passed to MainScreen.open; the tests use it to alter the server's gateway data
        // for this run.
        main = MainScreen.open(phone, password, change)
        // the gateway's data is loaded into the tabs
        StandIn.waitUntil("tabs refreshed") { main.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().isRefresh }
        main.get().findViewById<View>(R.id.vPersonal).performClick()
        val fragment = main.get().supportFragmentManager.fragments.filterIsInstance<PersonalFragment>().single()
        // The settings list only counts as ready once the fragment is resumed and its list has at
        // least one group.
        StandIn.waitUntil("personal tab") { fragment.isResumed && fragment.view!!.findViewById<RecyclerView>(R.id.vSetList).adapter!!.itemCount > 0 }
        return fragment.view!!
    }

    /**
     * Runs the main looper's tasks that fall due within the next 4 seconds of looper time.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

    private fun groups(view: View) = view.findViewById<RecyclerView>(R.id.vSetList)

    /** Opens each group of the settings list in turn and taps each of its entries. */
    private fun assertEntriesOpen(view: View, expected: List<List<KClass<out Activity>>>) {
        val list = groups(view)
        // The group count must match first, so a role or gateway type with a different number of
        // groups fails here.
        StandIn.waitUntil("${expected.size} groups") { list.adapter!!.itemCount == expected.size }
        fun row(g: Int): View {
            // The looper is advanced on each poll until the list has bound a holder at position g.
            StandIn.waitUntil("group $g laid out") {
                settle()
                list.findViewHolderForAdapterPosition(g) != null
            }
            return list.findViewHolderForAdapterPosition(g)!!.itemView
        }
        expected.forEachIndexed { g, screens ->
            var row = row(g)
            // A group whose entry list is hidden is opened by tapping its header. The row is then
            // looked up again, so the entries are read from the view now bound at position g.
            if (row.findViewById<View>(R.id.vSetTwoList).visibility != View.VISIBLE) {
                row.findViewById<RelativeLayout>(R.id.vSetOneLayout).performClick()
                row = row(g)
            }
            val entries = row.findViewById<RecyclerView>(R.id.vSetTwoList)
            // Each group must hold exactly as many entries as expected screens, and tapping entry
            // i must start screen i. For the admin, InfraredDevActivity appears in two groups.
            assertEquals("group $g", screens.size, entries.adapter!!.itemCount)
            screens.forEachIndexed { i, screen ->
                entries.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
                assertEquals("group $g entry $i", screen.java.name, MainScreen.nextScreen(main))
            }
        }
    }

    @Test
    fun theAdminSeesTheCardsAndEverySettingsScreen() {
        val view = openPersonal()
        // The cards fill in asynchronously, so the user name and member level are waited for
        // before the fixed texts and the gold background are compared.
        StandIn.waitUntil("user card") { view.findViewById<TextView>(R.id.vUserName).text.toString() == "Alice" }
        StandIn.waitUntil("member card") { view.findViewById<TextView>(R.id.vStart).text.toString() == "黄金会员" }
        assertEquals("铂金会员", view.findViewById<TextView>(R.id.vUpperLevel).text.toString())
        assertEquals("亲密度：120/500", view.findViewById<TextView>(R.id.vIntimacy).text.toString())
        assertEquals(R.drawable.background_gold, shadowOf(view.findViewById<View>(R.id.personalLayout).background).createdFromResId)
        assertEntriesOpen(view, listOf(
            listOf(QuickDeviceActivity::class, RoomManagerActivity::class, SwitchGatewayActivity::class,
                GatewayConfigChooseActivity::class, WIFIProductsActivity::class, QuickSceneActivity::class),
            listOf(MemberManagerActivity::class, DevManagerActivity::class, RoomSetActivity::class, TimingManagerActivity::class,
                SceneManagerActivity::class, DefenseManagerActivity::class, BindListActivity::class,
                SignalManagerActivity::class, InfraredDevActivity::class),
            listOf(AutoScanActivity::class, InfraredDevActivity::class, CameraPromptActivity::class, AddElectricBoxActivity::class)))
    }

    @Test
    fun aMemberSeesOnlyTheFirstGroup() {
        // 13800000001 is a plain member (level 3) of the first gateway
        val view = openPersonal("13800000001", "home5678")
        // This member sees only the first group, with the same six entries the admin sees there.
        assertEntriesOpen(view, listOf(listOf(QuickDeviceActivity::class, RoomManagerActivity::class, SwitchGatewayActivity::class,
            GatewayConfigChooseActivity::class, WIFIProductsActivity::class, QuickSceneActivity::class)))
    }

    @Test
    fun aWifiGatewayGetsTheWifiSettingsList() {
        // Changing the first gateway's type to 0 before login gives three groups with different
        // entries, and the Wi-Fi products entry sits in a group of its own.
        val view = openPersonal { MainScreen.gateway("GW00000001").addProperty("type", "0") }
        assertEntriesOpen(view, listOf(
            listOf(QuickDeviceActivity::class, RoomManagerActivity::class, SwitchGatewayActivity::class, GatewayConfigChooseActivity::class),
            listOf(DevManagerActivity::class, RoomSetActivity::class),
            listOf(WIFIProductsActivity::class)))
    }

    @Test
    fun theEntriesOpenMessagesAboutFeedbackTheEggAndTheUserScreen() {
        val view = openPersonal()
        view.findViewById<View>(R.id.vMessage).performClick()
        assertEquals(MessageActivity::class.java.name, MainScreen.nextScreen(main))
        view.findViewById<View>(R.id.vAbout).performClick()
        assertEquals(AboutActivity::class.java.name, MainScreen.nextScreen(main))
        view.findViewById<View>(R.id.vFeedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, MainScreen.nextScreen(main))
        view.findViewById<View>(R.id.vAvatar).performClick()
        assertEquals(UserModifyActivity::class.java.name, MainScreen.nextScreen(main))
        view.findViewById<View>(R.id.vHelp).performClick()
        // The help button only shows this toast; no screen is started.
        assertEquals("功能开发中，敬请期待", ShadowToast.getTextOfLatestToast())

        view.findViewById<View>(R.id.vEgg).performClick()
        // The whole intent is taken rather than just its class, so the egg screen can be built
        // from it.
        val toEgg = MainScreen.next(main)
        assertEquals(EggActivity::class.java.name, toEgg.component!!.className)
        val egg = Robolectric.buildActivity(EggActivity::class.java, toEgg).setup().get()
        // The egg screen's list must show one row for each gateway device whose dev_type starts
        // with 03.
        val cameras = StandIn.server!!.gateway("GW00000001")!!.getAsJsonArray("devices").count { it.asJsonObject.get("dev_type").asString.startsWith("03") }
        StandIn.waitUntil("cameras") { egg.vList.adapter!!.itemCount == cameras }
    }

    @Test
    fun aChangedRoleIsShownAndLosingTheGatewayEmptiesTheHome() {
        // the admin of the first gateway only
        val view = openPersonal { MainScreen.leave("GW00000002") }
        // Both changes go through PermissionApi with their results ignored; the check is the
        // dialog each change brings up.
        PermissionApi.updatePermission("2", "U1001").subscribe({}, {})
        StandIn.waitUntil("role dialog") { shows("您在当前网关的身份为：临时管理员") }
        PermissionApi.deleteMember("U1001").subscribe({}, {})
        StandIn.waitUntil("left dialog") { shows("您已不是当前网关的成员") }
        // After the removal, the cached gateway info is cleared and the settings list falls back
        // to one group.
        assertNull(UserHomeCache.gatewayInfo)
        assertEquals(1, groups(view).adapter!!.itemCount)
    }

    /**
     * True when a shown TextView with exactly this text exists in any dialog Robolectric reports
     * as shown or in the main window. The looper is advanced 50 ms first, so a dialog that was
     * just posted is counted.
     */
    private fun shows(text: String): Boolean {
        val found = arrayListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.toString() == text) found.add(v)
            // Walks depth-first through the children of every ViewGroup.
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { walk(it.window!!.decorView) }
        walk(main.get().window.decorView)
        return found.isNotEmpty()
    }
}
