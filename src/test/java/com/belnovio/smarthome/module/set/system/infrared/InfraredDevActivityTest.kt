/*
 * Walks the infrared device flows: listing hubs and voice devices, the add form, and the ways a
 * brand, model and code library reach that form. These are picking from the brand and model lists,
 * typing by hand, one-key matching, and stepping through libraries by smart matching. Each choice
 * screen ends by starting InfraredModifyActivity with CLEAR_TOP and SINGLE_TOP and the brand,
 * model and lid extras, which assertBackToForm checks. In the full add test the form is built
 * through a controller that stays open, so that intent can be delivered with newIntent and the
 * saved device then read from the server's devices.
 */
package com.belnovio.smarthome.module.set.system.infrared

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.voice.VoiceConfigActivity
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.build
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.clickRow
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.editGateway
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.idle
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.open
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.started
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.texts
import com.belnovio.smarthome.module.set.system.scene.ScreenDriver.stopServer
import com.belnovio.smarthome.support.StandIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.xp.wavesidebar.WaveSideBar
import kotlinx.android.synthetic.main.activity_infrared_modify.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfraredDevActivityTest {

    /**
     * MAC of the infrared hub; the choice screens get it as an extra, and the added device must
     * carry it.
     */
    private val hubMac = "00124B000017"

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        stopServer()
    }

    /** The new-intent a choice screen sends back to the open add form. */
    private fun assertBackToForm(intent: Intent, brand: String, model: String, lid: String) {
        // Checks only the two routing flags through a mask, so any other flags on the intent don't
        // affect the result.
        assertEquals(InfraredModifyActivity::class.java.name, intent.component!!.className)
        // Brought back over the screens above it, whichever way they were opened.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
            intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        assertEquals(brand, intent.getStringExtra(InfraredModifyActivity.INTENT_ON_NEW_INTENT_BRAND))
        assertEquals(model, intent.getStringExtra(InfraredModifyActivity.INTENT_ON_NEW_INTENT_MODEL))
        assertEquals(lid, intent.getStringExtra(InfraredModifyActivity.INTENT_ON_NEW_INTENT_LID))
    }

    /**
     * Reads the server's gateway GW00000001 directly rather than through gateway().
     */
    private fun devices(): List<JsonObject> =
        StandIn.server!!.gateway("GW00000001").getAsJsonArray("devices").map { it.asJsonObject }

    private fun touchLetter(bar: WaveSideBar, index: Int) {
        // Treats the bar as 27 equal bands and aims at the middle of band index; for a bar 270
        // high, index 12 gives y = 10 × 12.5 = 125.
        val y = bar.height / 27f * (index + 0.5f)
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        // A down and an up at the same point and time make a tap, and idle() lets the list scroll
        // before it is read.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.width / 2f, y, 0))
        idle()
    }

    @Test
    fun addAnAirConditionerWithItsBrandAndModel() {
        // Without a type the list is the infrared hubs, each with its room.
        val hubs = open(InfraredDevActivity::class.java)
        StandIn.waitUntil("hubs") { hubs.devList.isNotEmpty() }
        val hubList = hubs.findViewById<RecyclerView>(R.id.vList)
        assertEquals(listOf("红外转发器"), texts(hubList, R.id.vDevName))
        assertEquals(listOf("客厅"), texts(hubList, R.id.vRoomName))
        // The hub is selected first, and the air-conditioner entry then starts the form for it.
        clickRow(hubList, 0)
        hubs.findViewById<View>(R.id.vAir).performClick()

        // build keeps the controller, so the new intent from the model screen can later be
        // delivered to this same form instance.
        val formController = build(InfraredModifyActivity::class.java, started(hubs, InfraredModifyActivity::class.java))
        val form = formController.get()
        // Once rooms load, the form takes the hub's room as its default.
        StandIn.waitUntil("default room") { form.room != null }
        assertEquals("客厅", form.vRoomName.text.toString())
        assertEquals("空调", form.vDevName.text.toString())
        form.vCommit.performClick()
        // Committing before a brand and model are set is refused with a toast.
        assertEquals("请选择品牌及型号", ShadowToast.getTextOfLatestToast())

        // Brands A-Z with the letter index.
        form.layoutBrand.performClick()
        val brands = open(BrandChooseActivity::class.java, started(form, BrandChooseActivity::class.java))
        val brandList = brands.findViewById<RecyclerView>(R.id.rvList)
        StandIn.waitUntil("brands") { brandList.adapter != null }
        assertEquals(listOf("格力", "美的"), texts(brandList, R.id.tvName))
        assertEquals("选码", brands.findViewById<TextView>(R.id.vCodeMaker).text.toString())
        // A one-pixel-high list shows one row, so after a letter tap the first visible position is
        // the row the list scrolled to: 1 for M and 0 for G.
        brandList.layoutParams = brandList.layoutParams.apply { height = 1 }
        brandList.requestLayout()
        touchLetter(brands.findViewById(R.id.sideBar), 12) // M
        assertEquals(1, (brandList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        touchLetter(brands.findViewById(R.id.sideBar), 6) // G
        assertEquals(0, (brandList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        clickRow(brandList, 0)

        // A model is tried on the test remote, then taken.
        val models = open(BrandModelChooseActivity::class.java, started(brands, BrandModelChooseActivity::class.java))
        val modelList = models.findViewById<RecyclerView>(R.id.rvList)
        // Waits for exactly the two models of the chosen brand.
        StandIn.waitUntil("models") { modelList.adapter!!.itemCount == 2 }
        val names = texts(modelList, R.id.tvName)
        assertEquals(listOf("KFR-26GW", "KFR-35GW"), names)
        clickRow(modelList, names.indexOf("KFR-35GW"))
        // vCool sends a test signal for the chosen model before commit takes it.
        models.findViewById<View>(R.id.vCool).performClick()
        models.findViewById<View>(R.id.vCommit).performClick()
        val back = shadowOf(models).nextStartedActivity
        assertBackToForm(back, "格力", "KFR-35GW", "1001")
        // Delivers the returned intent to the live form, which then shows the brand and model
        // joined by an underscore.
        formController.newIntent(back)
        assertEquals("格力_KFR-35GW", form.vBrandName.text.toString())

        // The name may not be empty.
        form.layoutName.performClick()
        // An emptied name passes the name dialog but is refused on commit.
        form.findViewById<EditText>(R.id.vEditText).setText("")
        form.findViewById<View>(R.id.vConfirm).performClick()
        form.vCommit.performClick()
        assertEquals("请输入设备名", ShadowToast.getTextOfLatestToast())
        form.layoutName.performClick()
        form.findViewById<EditText>(R.id.vEditText).setText("书房空调")
        form.findViewById<View>(R.id.vConfirm).performClick()
        form.vCommit.performClick()
        StandIn.waitUntil("added") { form.isFinishing }
        assertEquals("添加红外设备成功", ShadowToast.getTextOfLatestToast())
        // The saved device carries the type it was added as, the hub's MAC, room id 1 from the
        // default room, and the chosen brand, model and lid.
        val added = devices().single { it.get("dev_name").asString == "书房空调" }
        assertEquals("050101", added.get("dev_type").asString)
        assertEquals(hubMac, added.get("mac").asString)
        assertEquals("1", added.get("room_id").asString)
        assertEquals("格力/KFR-35GW/1001", listOf("brand", "model", "lid").joinToString("/") { added.get(it).asString })
    }

    @Test
    fun aDeviceNeedsARoom() {
        // Empties the gateway's rooms and raises room_ver before the form opens, so the form loads
        // no room to default to.
        editGateway { gateway ->
            gateway.add("rooms", JsonArray())
            gateway.addProperty("room_ver", "50")
        }
        val hub = DevListResult.DevListBean().apply { mac = hubMac }
        // The form is opened directly, with a type and a hub bean that holds only the MAC.
        val form = open(InfraredModifyActivity::class.java, Intent().putExtra(InfraredModifyActivity.INTENT_TYPE, "tv")
            .putExtra(InfraredModifyActivity.INTENT_DEV, hub))
        // roomList becomes non-null once rooms load, here as an empty list, and commit is then
        // refused.
        StandIn.waitUntil("rooms") { form.roomList != null }
        assertEquals("电视", form.vDevName.text.toString())
        form.vCommit.performClick()
        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherRemotesTakeABrandTypedByHand() {
        val intent = Intent().putExtra(BrandChooseActivity.INTENT_DEV_TYPE, "050204")
            .putExtra(BrandChooseActivity.INTENT_MAC, hubMac)
        val brands = open(BrandChooseActivity::class.java, intent)
        val button = brands.findViewById<TextView>(R.id.vCodeMaker)
        // For this type the code button reads 添加 instead of 选码 and opens empty name fields for a
        // brand and model typed by hand.
        assertEquals("添加", button.text.toString())
        button.performClick()
        assertEquals("", brands.findViewById<EditText>(R.id.vNameOne).text.toString())
        brands.findViewById<EditText>(R.id.vNameOne).setText("马兰士")
        brands.findViewById<EditText>(R.id.vNameTwo).setText("NR1711")
        brands.findViewById<View>(R.id.vConfirm).performClick()
        // A hand-typed choice has no code library, so the lid comes back empty.
        assertBackToForm(shadowOf(brands).nextStartedActivity, "马兰士", "NR1711", "")
        // Or picked from the brand's models.
        val models = open(BrandModelChooseActivity::class.java, Intent().putExtra(BrandModelChooseActivity.INTENT_BRAND, "天龙")
            .putExtra(BrandModelChooseActivity.INTENT_TYPE, "050204").putExtra(BrandModelChooseActivity.INTENT_MAC, hubMac))
        val modelList = models.findViewById<RecyclerView>(R.id.rvList)
        // Waits until the brand's one model is listed; tapping it returns at once with lid 2401.
        StandIn.waitUntil("models") { texts(modelList, R.id.tvName) == listOf("AVR-X1600H") }
        clickRow(modelList, 0)
        assertBackToForm(shadowOf(models).nextStartedActivity, "天龙", "AVR-X1600H", "2401")

        // A TV has no code picking here.
        val tv = open(BrandChooseActivity::class.java, Intent(intent).putExtra(BrandChooseActivity.INTENT_DEV_TYPE, "050201"))
        assertEquals(View.GONE, tv.findViewById<View>(R.id.vCodeMaker).visibility)
    }

    @Test
    fun oneKeyCodeMatchingOffersTheMatchedModels() {
        val brands = open(BrandChooseActivity::class.java, Intent()
            .putExtra(BrandChooseActivity.INTENT_DEV_TYPE, "050101").putExtra(BrandChooseActivity.INTENT_MAC, hubMac))
        brands.findViewById<View>(R.id.vCodeMaker).performClick()
        // The code button opens a popup, and its one-click entry starts CodeMarkerActivity.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.vOneClick).performClick()
        val codes = open(CodeMarkerActivity::class.java, started(brands, CodeMarkerActivity::class.java))

        // Commit before any match is made is refused.
        codes.findViewById<View>(R.id.vCommit).performClick()
        assertEquals("请选择品牌型号后点击确认", ShadowToast.getTextOfLatestToast())
        codes.findViewById<View>(R.id.vStartCode).performClick()
        val list = codes.findViewById<RecyclerView>(R.id.vList)
        // Starting the match lists three results; the third, with a 100.0% match, is the one
        // picked.
        StandIn.waitUntil("matches") { codes.codeMakerBeanList.size == 3 }
        assertEquals(listOf("格力", "格力", "美的"), texts(list, R.id.vBrand))
        assertEquals("匹配度100.0%", texts(list, R.id.vCheck)[2])
        clickRow(list, 2)
        // The chosen model is tried on a test remote before it is taken.
        assertTrue(codes.findViewById<View>(R.id.vCool).isShown)
        codes.findViewById<View>(R.id.vCommit).performClick()
        assertBackToForm(shadowOf(codes).nextStartedActivity, "美的", "KFR-32GW", "1101")
    }

    @Test
    fun smartMatchingStepsThroughTheBrandsLibraries() {
        val brands = open(BrandChooseActivity::class.java, Intent()
            .putExtra(BrandChooseActivity.INTENT_DEV_TYPE, "050101").putExtra(BrandChooseActivity.INTENT_MAC, hubMac))
        brands.findViewById<View>(R.id.vCodeMaker).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.vSmart).performClick()
        // The smart entry in the same popup opens brand picking for stepped matching.
        val smart = open(SmartBrandActivity::class.java, started(brands, SmartBrandActivity::class.java))
        assertEquals("选择品牌", smart.findViewById<TextView>(R.id.vTitle).text.toString())
        val list = smart.findViewById<RecyclerView>(R.id.rvList)
        StandIn.waitUntil("brands") { list.adapter != null }
        assertEquals(listOf("格力", "美的"), texts(list, R.id.tvName))
        clickRow(list, 0)

        val matching = open(SmartMatchingActivity::class.java, started(smart, SmartMatchingActivity::class.java))
        val count = matching.findViewById<TextView>(R.id.testCount)
        val next = matching.findViewById<TextView>(R.id.textNext)
        StandIn.waitUntil("libraries") { matching.findViewById<TextView>(R.id.brandLibText).text.toString() == "共2个码库" }
        assertEquals("当前码库：1/2", count.text.toString())
        // The library counter stays within 1 and 2: left at the first library and a second right
        // at the last both leave it unchanged.
        matching.findViewById<View>(R.id.leftBtn).performClick()
        assertEquals("当前码库：1/2", count.text.toString())
        matching.findViewById<View>(R.id.rightBtn).performClick()
        matching.findViewById<View>(R.id.rightBtn).performClick()
        assertEquals("当前码库：2/2", count.text.toString())
        // Next waits for a test signal of the library shown.
        assertFalse(next.isEnabled)
        assertEquals(0.5f, next.alpha)
        // Tapping the brand image sends a test for the library shown and enables Next.
        matching.findViewById<View>(R.id.imageBrand).performClick()
        assertTrue(next.isEnabled)
        next.performClick()
        // Commit returns the brand, with the library's name as the model and its lid.
        matching.findViewById<View>(R.id.vCommit).performClick()
        assertBackToForm(shadowOf(matching).nextStartedActivity, "格力", "红外架构1", "1002")
    }

    @Test
    fun voiceDevicesListLeadsToTheirConfiguration() {
        // With INTENT_TYPE_ACTIVITY the same screen lists voice devices instead of hubs.
        val voice = open(InfraredDevActivity::class.java,
            Intent().putExtra(InfraredDevActivity.INTENT_TYPE, InfraredDevActivity.INTENT_TYPE_ACTIVITY))
        assertEquals("语音设备", voice.findViewById<TextView>(R.id.vTitle).text.toString())
        StandIn.waitUntil("voice devices") { voice.devList.isNotEmpty() }
        val list = voice.findViewById<RecyclerView>(R.id.vList)
        assertEquals(listOf("离线语音"), texts(list, R.id.vDevName))
        clickRow(list, 0)
        // Tapping a voice device starts VoiceConfigActivity with that device's dev_id in
        // INTENT_DEV_ID.
        assertEquals("40", started(voice, VoiceConfigActivity::class.java).getStringExtra(VoiceConfigActivity.INTENT_DEV_ID))
    }
}
