/*
 * Tests the infrared remote screens against the StandIn server: a TV remote and a generic remote
 * on hub 00124B000017, plus the flow that tries out a brand model on a test remote. setUp clears
 * the cached key names, starts the server and logs in before each test. Screens are opened with
 * ScreenDriver.open, and results are read back from the gateway JSON: ir_sent lists the keys the
 * hub was told to send, and studied_keys lists the learned keys for each lid. Throughout, a key's
 * alpha is the signal: 1f for a learned key and 0.2f for one not yet learned. In study mode,
 * tapping a key that is not learned opens a learning dialog.
 */
package com.belnovio.smarthome.module.device.infrared

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.device.infrared.common.CommonRemoteActivity
import com.belnovio.smarthome.module.device.infrared.tv.TvRemoteActivity
import com.belnovio.smarthome.module.set.system.infrared.BrandModelChooseActivity
import com.belnovio.smarthome.module.set.system.infrared.InfraredModifyActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.enterText
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.shown
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonObject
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

@RunWith(RobolectricTestRunner::class)
class RemoteActivitiesTest {

    /**
     * MAC put on every remote built by remote(), and passed as INTENT_MAC when choosing a model.
     */
    private val hubMac = "00124B000017"

    @Before
    fun setUp() {
        // Cleared so that the generic remote test waits for key names from the gateway rather than
        // finding names left by an earlier test.
        UserHomeCache.infraredKeyName = null
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /** An infrared device as the device list holds it. */
    private fun remote(devId: String, devType: String, lid: String) = DevListResult.DevListBean().apply {
        dev_id = devId
        dev_type = devType
        mac = hubMac
        // this. is needed because the parameter has the same name as the property.
        this.lid = lid
    }

    private fun gateway() = StandIn.server!!.gateway("GW00000001")

    /** What the hub was told to send, as "dev_id lid key". */
    private fun sent(): List<String> = gateway().getAsJsonArray("ir_sent")?.map {
        val d = it.asJsonObject
        "${d["dev_id"].asString} ${d["lid"].asString} ${d.getAsJsonObject("dev_cmd")["key"].asString}"
    } ?: emptyList()

    private fun learned(lid: String): List<String> =
        gateway().getAsJsonObject("studied_keys").getAsJsonArray(lid)?.map { it.asString } ?: emptyList()

    private fun key(screen: Activity, id: Int) = screen.findViewById<View>(id)

    private fun tapKey(screen: Activity, id: Int) {
        key(screen, id).performClick()
        // idle after each click lets the screen react before the next check.
        idle()
    }

    private fun waitLearnedShown(screen: Activity) =
        StandIn.waitUntil("learned keys shown") { key(screen, R.id.vPower).alpha == 1f && key(screen, R.id.vOK).alpha == 0.2f }

    /** Closes the dialog shown; the next one shows once it has gone. */
    private fun closeDialog(screen: Activity) {
        // The dialog counts as dismissed when vTowerTitle is no longer found under the decor view.
        shown<TextView>(screen, R.id.vConfirm).performClick()
        StandIn.waitUntil("dialog closed") { screen.window.decorView.findViewById<View>(R.id.vTowerTitle) == null }
    }

    @Test
    fun tvRemoteSendsLearnedKeysAndLearnsNewOnes() {
        // TV device 29 of type 050201 using lid 2001.
        val tv = open(RemoteActivity::class.java, Intent().putExtra(RemoteActivity.INTENT_DEVICE, remote("29", "050201", "2001")))
        waitLearnedShown(tv)
        tapKey(tv, R.id.vPower)
        // Comparing with a one-item list also shows that nothing else was sent.
        StandIn.waitUntil("power sent") { sent() == listOf("29 2001 on_off") }
        // A key not learned yet only tells the user to learn it.
        tapKey(tv, R.id.vOK)
        assertEquals(tv.getString(R.string.infrared_learning_tips), ShadowToast.getTextOfLatestToast())

        // Study mode shows vTips and first opens a dialog that must be closed.
        tapKey(tv, R.id.vStudyMode)
        assertEquals(View.VISIBLE, key(tv, R.id.vTips).visibility)
        closeDialog(tv)
        // In study mode, tapping the unlearned OK key opens the learning dialog; the wait covers
        // the server recording "ok" and the key's alpha turning 1f.
        tapKey(tv, R.id.vOK)
        assertEquals(tv.getString(R.string.infrared_remote_study_dialog_tips), shown<TextView>(tv, R.id.vTowerTitle).text.toString())
        StandIn.waitUntil("learned") { learned("2001").contains("ok") && key(tv, R.id.vOK).alpha == 1f }
        // Learning sends nothing, so ir_sent still holds only the power key.
        assertEquals(listOf("29 2001 on_off"), sent())
        // Leaving study mode hides the tips, and OK then sends "29 2001 ok".
        tapKey(tv, R.id.vStudyMode)
        assertEquals(View.GONE, key(tv, R.id.vTips).visibility)
        tapKey(tv, R.id.vOK)
        StandIn.waitUntil("ok sent") { sent().last() == "29 2001 ok" }
    }

    @Test
    fun cancelledLearningLeavesTheKeyUnlearned() {
        val tv = open(RemoteActivity::class.java, Intent().putExtra(RemoteActivity.INTENT_DEVICE, remote("29", "050201", "2001")))
        waitLearnedShown(tv)
        tapKey(tv, R.id.vStudyMode)
        closeDialog(tv)
        // In study mode vHome opens the learning dialog, and closing that dialog cancels the
        // learning.
        tapKey(tv, R.id.vHome)
        closeDialog(tv) // cancel
        // A key learned after the cancel shows the hub has moved on without the cancelled one.
        tapKey(tv, R.id.vMenu)
        StandIn.waitUntil("menu learned") { learned("2001").contains("menu") && key(tv, R.id.vMenu).alpha == 1f }
        // home is still not learned, and its key stays at 0.2f.
        assertFalse(learned("2001").contains("home"))
        assertEquals(0.2f, key(tv, R.id.vHome).alpha)
    }

    @Test
    fun choosingAKeyForASceneSendsNothing() {
        // INTENT_IS_CHOOSE makes a key tap hand the key back instead of sending it.
        val tv = open(RemoteActivity::class.java, Intent().putExtra(RemoteActivity.INTENT_DEVICE, remote("29", "050201", "2001"))
            .putExtra(RemoteActivity.INTENT_IS_CHOOSE, true))
        waitLearnedShown(tv)
        tapKey(tv, R.id.vMenu)
        // The screen finishes with RESULT_CODE_IS_CHOOSE and the key name "menu" in its result
        // intent.
        assertTrue(tv.isFinishing)
        assertEquals(RemoteActivity.RESULT_CODE_IS_CHOOSE, shadowOf(tv).resultCode)
        assertEquals("menu", shadowOf(tv).resultIntent.getStringExtra(RemoteActivity.RESULT_INTENT_IS_CHOOSE))
        assertEquals(emptyList<String>(), sent())
    }

    @Test
    fun genericRemoteCustomKeysSendAndAreRenamed() {
        // Generic remote device 33 of type 050205 using lid 3001.
        val intent = Intent().putExtra(CommonRemoteActivity.INTENT_DEVICE, remote("33", "050205", "3001"))
        // The key names come with the gateway, once connected.
        Robolectric.buildActivity(CommonRemoteActivity::class.java, intent).setup()
        // The first instance only gets the app connected; it is never looked at.
        StandIn.waitConnected()
        // Waits until infraredKeyName holds names for device 33, which setUp cleared.
        StandIn.waitUntil("key names") { UserHomeCache.infraredKeyName?.list?.containsKey("33") == true }
        // A second instance opened now shows the custom key names as soon as it is created.
        val fan = open(CommonRemoteActivity::class.java, intent)
        assertEquals(listOf("风速", "摇头", "定时", "睡眠风", "灯光"),
            listOf(R.id.customize1, R.id.customize2, R.id.customize3, R.id.customize4, R.id.customize5)
                .map { fan.findViewById<TextView>(it).text.toString() })
        // The generic remote shows the study mode button.
        assertEquals(View.VISIBLE, key(fan, R.id.vStudyMode).visibility)
        // customize3 is not learned, so it is the key renamed below.
        StandIn.waitUntil("learned keys shown") { key(fan, R.id.customize3).alpha == 0.2f }
        // customize1 sends "stop", and vChAdd sends ch_add; vChSub is not learned and only shows
        // the learning tip.
        tapKey(fan, R.id.customize1)
        // A main key sharing its code with a learned custom key is usable too.
        tapKey(fan, R.id.vChAdd)
        StandIn.waitUntil("keys sent") { sent() == listOf("33 3001 stop", "33 3001 ch_add") }
        tapKey(fan, R.id.vChSub)
        assertEquals(fan.getString(R.string.infrared_learning_tips), ShadowToast.getTextOfLatestToast())

        // A long press opens the rename input, and enterText fills and confirms it.
        key(fan, R.id.customize3).performLongClick()
        enterText(fan, "定时关")
        StandIn.waitUntil("renamed") { fan.findViewById<TextView>(R.id.customize3).text.toString() == "定时关" }
        // Names are stored per key code: customize3 is saved under ch_sub, customize1 under stop.
        val names = gateway().getAsJsonObject("key_names").getAsJsonObject("33")
        assertEquals("定时关", names["ch_sub"].asString)
        assertEquals("风速", names["stop"].asString)
        // Renaming sends nothing to the hub.
        assertEquals(listOf("33 3001 stop", "33 3001 ch_add"), sent())
    }

    @Test
    fun genericRemoteNumberPadLearnsAndSendsDigits() {
        val fan = open(CommonRemoteActivity::class.java, Intent().putExtra(CommonRemoteActivity.INTENT_DEVICE, remote("33", "050205", "3001")))
        StandIn.waitUntil("learned keys shown") { key(fan, R.id.customize3).alpha == 0.2f }
        // No digit learned yet; a generic remote's pad has no ok or delete.
        assertEquals(0.2f, key(fan, R.id.vKey).alpha)
        assertEquals(View.GONE, key(fan, R.id.vKeyOk).visibility)
        // Study mode, then the pad, then 7, makes the hub learn "7"; both the pad button and the 7
        // key then show 1f.
        tapKey(fan, R.id.vStudyMode)
        closeDialog(fan)
        tapKey(fan, R.id.vKey)
        tapKey(fan, R.id.vKey7)
        StandIn.waitUntil("7 learned") { learned("3001").contains("7") && key(fan, R.id.vKey).alpha == 1f && key(fan, R.id.vKey7).alpha == 1f }
        // The learning dialog closes on its own after the key is learned.
        StandIn.waitUntil("dialog closed") { fan.window.decorView.findViewById<View>(R.id.vTowerTitle) == null }
        // vHideLayout closes the pad and vStudyMode leaves study mode; in the reopened pad, 8 is
        // not learned and shows the tip, while 7 sends "33 3001 7".
        tapKey(fan, R.id.vHideLayout)
        tapKey(fan, R.id.vStudyMode)
        tapKey(fan, R.id.vKey)
        tapKey(fan, R.id.vKey8)
        assertEquals(fan.getString(R.string.infrared_learning_tips), ShadowToast.getTextOfLatestToast())
        tapKey(fan, R.id.vKey7)
        StandIn.waitUntil("7 sent") { sent() == listOf("33 3001 7") }
    }

    @Test
    fun tvModelIsTriedOnATestRemoteBeforeItIsTaken() {
        // The model list for brand 小米 and type 050201 on the test hub.
        val models = open(BrandModelChooseActivity::class.java, Intent().putExtra(BrandModelChooseActivity.INTENT_BRAND, "小米")
            .putExtra(BrandModelChooseActivity.INTENT_TYPE, "050201").putExtra(BrandModelChooseActivity.INTENT_MAC, hubMac))
        val modelList = models.findViewById<RecyclerView>(R.id.rvList)
        // Exactly one model is listed.
        StandIn.waitUntil("models") { modelList.adapter!!.itemCount == 1 }
        clickRow(modelList, 0)
        // Clicking the model starts TvRemoteActivity, and that started intent is opened as the
        // test remote.
        val test = open(TvRemoteActivity::class.java, started(models, TvRemoteActivity::class.java))
        waitLearnedShown(test)
        tapKey(test, R.id.vPower)
        // The test remote sends with dev_id "0" and the model's lid 2001, and records dev_type
        // 050201 on the entry.
        StandIn.waitUntil("power sent") { sent() == listOf("0 2001 on_off") }
        assertEquals("050201", (gateway().getAsJsonArray("ir_sent").last() as JsonObject)["dev_type"].asString)
        tapKey(test, R.id.vOK)
        assertEquals(test.getString(R.string.infrared_learning_tips), ShadowToast.getTextOfLatestToast())
        // Taking the model goes back to the add form.
        tapKey(test, R.id.vStudyMode)
        // Here vStudyMode takes the model: it starts InfraredModifyActivity with brand 小米, model
        // L55M5 and lid 2001.
        val back = started(test, InfraredModifyActivity::class.java)
        assertEquals(listOf("小米", "L55M5", "2001"), listOf(InfraredModifyActivity.INTENT_ON_NEW_INTENT_BRAND,
            InfraredModifyActivity.INTENT_ON_NEW_INTENT_MODEL, InfraredModifyActivity.INTENT_ON_NEW_INTENT_LID).map { back.getStringExtra(it) })
    }
}
