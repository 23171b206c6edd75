package com.belnovio.smarthome.module.device

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.module.device.infrared.RemoteActivity
import com.belnovio.smarthome.module.device.infrared.common.CommonRemoteActivity
import com.belnovio.smarthome.module.device.infrared.tv.TvRemoteActivity
import com.belnovio.smarthome.module.room.RoomFragment
import com.belnovio.smarthome.module.set.system.infrared.InfraredModifyActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.row
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import org.robolectric.RuntimeEnvironment
import com.belnovio.smarthome.support.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The infrared remotes: the TV remote and a generic one from their tiles, and the remote tried while matching a model. */
@RunWith(RobolectricTestRunner::class)
class InfraredRemotesTest {
    private val sn = "GW00000001"

    @After fun tearDown() = DeviceScreens.close()

    /** Long-presses [name]'s tile in [room] of the Devices tab and opens the remote it starts. */
    private fun <A : android.app.Activity> remoteOf(room: String, name: String, cls: Class<A>): A {
        val main = DeviceScreens.open(MainActivity::class.java)
        main.findViewById<View>(R.id.vDevice).performClick()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<DeviceFragment>().single()
        StandIn.waitUntil("devices shown") { idle(); fragment.isResumed && fragment.roomDevList.isNotEmpty() }
        fragment.view!!.findViewById<View>(R.id.vRoom).performClick()
        val rooms = fragment.childFragmentManager.fragments.filterIsInstance<RoomFragment>().single().view!!.findViewById<RecyclerView>(R.id.vList)
        StandIn.waitUntil("rooms") { texts(rooms, R.id.vRoomtext).contains(room) }
        clickRow(rooms, texts(rooms, R.id.vRoomtext).indexOf(room))
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.vDeviceList)
        StandIn.waitUntil("$name shown") { texts(list, R.id.vTitle).contains(name) }
        row(list, texts(list, R.id.vTitle).indexOf(name)).performLongClick()
        return DeviceScreens.open(cls, started(main, cls))
    }

    private fun lastSent() = StandIn.server!!.gateway(sn)!!.get("last_infrared")?.asString ?: ""
    private fun studied(lid: String) = StandIn.server!!.gateway(sn)!!.getAsJsonObject("studied_keys").getAsJsonArray(lid).map { it.asString }

    @Test
    fun usesAndLearnsTheTvRemotesKeys() {
        val remote = remoteOf("客厅", "客厅电视", RemoteActivity::class.java)
        val ok = remote.findViewById<View>(R.id.vOK)
        StandIn.waitUntil("unlearned keys dimmed") { idle(); ok.alpha == 0.2f }
        assertEquals(1f, remote.findViewById<View>(R.id.vPower).alpha)
        remote.findViewById<View>(R.id.vPower).performClick()
        StandIn.waitUntil("power sent") { lastSent().startsWith("2001 ") && lastSent().contains("on_off") }
        ok.performClick()
        assertEquals(remote.getString(R.string.infrared_learning_tips), ShadowToast.getTextOfLatestToast())

        remote.findViewById<View>(R.id.vStudyMode).performClick()
        ok.performClick()
        StandIn.waitUntil("learned") { idle(); studied("2001").contains("ok") && ok.alpha == 1f }
    }

    @Test
    fun renamesAndUsesAGenericRemotesCustomKey() {
        val remote = remoteOf("主卧", "风扇遥控", CommonRemoteActivity::class.java)
        val key = remote.findViewById<TextView>(R.id.customize1)
        StandIn.waitUntil("saved name") { idle(); key.text.toString() == "风速" }
        key.performClick()
        StandIn.waitUntil("key sent") { lastSent().startsWith("3001 ") && lastSent().contains("stop") }
        key.performLongClick()
        enterText(remote, "强风")
        StandIn.waitUntil("renamed") { idle(); key.text.toString() == "强风" }
        assertEquals("强风", StandIn.server!!.gateway(sn)!!.getAsJsonObject("key_names").getAsJsonObject("33").get("stop").asString)
    }

    @Test
    fun triesAModelsRemoteWhileMatching() {
        DeviceScreens.open(MainActivity::class.java)
        val intent = Intent().putExtra(TvRemoteActivity.INTENT_ON_NEW_INTENT_BRAND, "小米")
            .putExtra(TvRemoteActivity.INTENT_ON_NEW_INTENT_MODEL, "L55M5")
            .putExtra(TvRemoteActivity.INTENT_ON_NEW_INTENT_LID, "2001")
            .putExtra(TvRemoteActivity.INTENT_TYPE, "050201")
            .putExtra(TvRemoteActivity.INTENT_MAC, "00124B000017")
        val remote = DeviceScreens.open(TvRemoteActivity::class.java, intent.setClass(RuntimeEnvironment.getApplication(), TvRemoteActivity::class.java))
        remote.findViewById<View>(R.id.vPower).performClick()
        StandIn.waitUntil("tried") { lastSent().startsWith("2001 ") && lastSent().contains("on_off") }
        remote.findViewById<View>(R.id.vStudyMode).performClick()
        assertEquals("2001", started(remote, InfraredModifyActivity::class.java).getStringExtra(InfraredModifyActivity.INTENT_ON_NEW_INTENT_LID))
    }
}
