/*
 * Tests the plug timing page and its add, edit and day-picking screens against the StandIn server,
 * checking both the UI and the timers the server stores for devices W1 and W2. setUp logs in,
 * builds WIFIProductsActivity as the home screen that every timing page is launched from, and
 * waits for the connection. A device is fetched through the Wi-Fi device list API, and stored
 * timers are read straight from the server's home JSON rather than from the page. The other
 * helpers wait for rows or dialogs, drive the time wheels and confirm. Timer strings in the
 * assertions are compared exactly as the server stores them.
 */
package com.belnovio.smarthome.module.wifi

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult.WiFiSocketTiming
import com.belnovio.smarthome.socketapi.wifi.WiFiSocketApi
import com.belnovio.smarthome.support.StandIn
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.activity.WifiSettingActivity
import com.belnovio.smarthome.wifisocket.updata.WifiOtaUpdataActivity
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.google.gson.JsonObject
import com.weigan.loopview.LoopView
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
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class WiFiTimingActivityTest {

    /**
     * Serves only as the activity that starts WiFiTimingActivity; timingPage takes the started
     * intent off its shadow.
     */
    private lateinit var home: Activity

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        home = Robolectric.buildActivity(WIFIProductsActivity::class.java).setup().get()
        StandIn.waitConnected()
    }

    @After
    fun tearDown() {
        StandIn.stop()
        // The app sees the server go, so the next test's screens connect and identify anew.
        StandIn.waitUntil("sockets closed") { !SocketApiManager.isConnected && !WifiSocketApiManager.wifiSocketIsConnected }
    }

    /**
     * Moves the main looper clock one second ahead, running anything posted in that time, such as
     * dialogs being shown.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The plug as the user's Wi-Fi device list gives it. */
    private fun plug(id: String): LocalDevInfo {
        val found = AtomicReference<LocalDevInfo>()
        App.wifi_devList_ver = "" // fetched afresh, as the app does after identifying
        // An AtomicReference carries the result out of the callback; if no entry has the id, first
        // throws, found stays null and the wait below times out.
        WIfiDevListApi.getWifiLocalDevList().subscribe { list -> found.set(list.first { it.devListBean.dev_id == id }) }
        StandIn.waitUntil("plug $id") { found.get() != null }
        return found.get()
    }

    private fun timingPage(device: LocalDevInfo): WiFiTimingActivity {
        // startActivity only queues an intent on home's shadow; the page is then built from that
        // intent, and taking it also clears it from the queue.
        WiFiTimingActivity.startActivity(home, device)
        return Robolectric.buildActivity(WiFiTimingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    private fun next(activity: Activity): Intent {
        StandIn.waitUntil("next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Reads W1's timers from the server's home JSON, so assertions see what was stored rather than
     * what the page shows.
     */
    private fun timers(): List<JsonObject> = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }
        .first { it["dev_id"].asString == "W1" }["timers"].asJsonArray.map { it.asJsonObject }

    /**
     * first throws when the tid is absent, so the wait for a deleted timer uses timers() instead.
     */
    private fun timer(tid: String) = timers().first { it["tid"].asString == tid }

    private fun rows(page: Activity, count: Int): RecyclerView {
        val list = page.findViewById<RecyclerView>(R.id.vWiFiTimRv)
        // A row count alone is not enough: the first child must also hold a vTimeWiFi view,
        // because an empty list can still have a child without one, as the empty-list wait in the
        // first test relies on.
        StandIn.waitUntil("$count timers") { list.childCount == count && list.getChildAt(0).findViewById<View>(R.id.vTimeWiFi) != null }
        return list
    }

    private fun confirm(page: Activity) {
        // Dialogs are looked up in the window's decor view, not the activity content, because that
        // is where they are attached.
        StandIn.waitUntil("confirm dialog") { page.window.decorView.findViewById<View>(R.id.vOK) != null }
        page.window.decorView.findViewById<View>(R.id.vOK).performClick()
        settle()
    }

    /** Sets the time wheels of the shown time dialog and confirms it. */
    private fun pickTime(screen: Activity, hour: Int, minute: Int) {
        val decor = screen.window.decorView
        // A wheel position is the value itself: positions 7 and 30 lead to a stored time ending in
        // 0730 in the add test below.
        decor.findViewById<LoopView>(R.id.vWiFiHour).setCurrentPosition(hour)
        decor.findViewById<LoopView>(R.id.vWiFiMinute).setCurrentPosition(minute)
        decor.findViewById<View>(R.id.layoutCommit).findViewById<View>(R.id.vCommit).performClick()
        settle()
    }

    /**
     * Each call builds a new add screen from the same intent, so one intent from the page can
     * drive several additions.
     */
    private fun addTiming(intent: Intent) = Robolectric.buildActivity(WiFiAddTimingActivity::class.java, intent).setup().get()

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun devicePageListsTogglesAndDeletesTimers() {
        val page = timingPage(plug("W1"))
        // Only plug timers are listed; the indicator light's timer goes to the settings.
        val row = rows(page, 1).getChildAt(0)
        assertEquals("07:30", row.findViewById<TextView>(R.id.vTimeWiFi).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.vConditionWiFi).text.contains("周一"))
        // Switching the row off sets en to 0 on the server while its ts stays as it was.
        row.findViewById<CompoundButton>(R.id.vSwitchWiFi).performClick()
        StandIn.waitUntil("timer off") { timer("1")["en"].asString == "0" }
        assertEquals("301073012345", timer("1")["ts"].asString)

        // The settings button passes the other timer, tid 2, on to WifiSettingActivity.
        page.findViewById<View>(R.id.vSetting).performClick()
        val settings = next(page)
        assertEquals(WifiSettingActivity::class.java.name, settings.component?.className)
        assertEquals("2", settings.getParcelableExtra<WiFiSocketTiming>("wifi_time")?.tid)
        page.findViewById<View>(R.id.vWiFiAdd).performClick()
        assertEquals(WiFiAddTimingActivity::class.java.name, next(page).component?.className)

        // vMoveLayout asks for deletion; after confirming, the server drops timer 1 and the list
        // holds no timer row.
        rows(page, 1).getChildAt(0).findViewById<View>(R.id.vMoveLayout).performClick()
        confirm(page)
        StandIn.waitUntil("timer deleted") { timers().none { it["tid"].asString == "1" } }
        StandIn.waitUntil("empty list") { page.findViewById<RecyclerView>(R.id.vWiFiTimRv).getChildAt(0)?.findViewById<View>(R.id.vTimeWiFi) == null }
    }

    @Test
    fun devicePageRenamesUpdatesAndDeletesThePlug() {
        // This copy of W1 has cmd marked offline, so adding a timer and updating both only show a
        // toast.
        val offline = plug("W1").apply { cmd = hashMapOf<String, Any>("dev_state" to "01", "online" to "0") }
        val dark = timingPage(offline)
        dark.findViewById<View>(R.id.vWiFiAdd).performClick()
        assertEquals(dark.getString(R.string.dev_no_onlin), ShadowToast.getTextOfLatestToast())
        dark.findViewById<View>(R.id.wifi_dev_update).performClick()
        assertEquals(dark.getString(R.string.dev_no_onlin_no_update), ShadowToast.getTextOfLatestToast())

        // A fresh W1 is fetched for the rename, update and delete steps, since the offline copy
        // above had its cmd changed.
        val page = timingPage(plug("W1"))
        page.findViewById<View>(R.id.wifi_dev_modify_name).performClick()
        page.window.decorView.findViewById<EditText>(R.id.vEditText).setText("阳台插座")
        page.window.decorView.findViewById<View>(R.id.vConfirm).performClick()
        settle()
        // The new name shows in the title bar only after the request completes, so this polls.
        StandIn.waitUntil("renamed") { page.findViewById<View>(R.id.wifi_title).findViewById<TextView>(R.id.vTitle).text == "阳台插座" }
        page.findViewById<View>(R.id.wifi_dev_update).performClick()
        val ota = next(page)
        assertEquals(WifiOtaUpdataActivity::class.java.name, ota.component?.className)
        assertEquals("W1", ota.getStringExtra("dev_id"))

        // Deleting removes every user from W1 but keeps the device record with its new name, as
        // the assertions below check.
        page.findViewById<View>(R.id.wifi_dev_del).performClick()
        confirm(page)
        StandIn.waitUntil("plug deleted") { page.isFinishing }
        assertEquals(page.getString(R.string.delete_wifi_device_ok), ShadowToast.getTextOfLatestToast())
        val w1 = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W1" }
        assertEquals("阳台插座", w1["dev_name"].asString)
        assertEquals(0, w1["users"].asJsonArray.size())
    }

    @Test
    fun switchingOnAPassedOnceTimerMovesItToItsNextTime() {
        // Two switched-off once timers whose times have passed.
        val done = AtomicInteger()
        // A period timer is 5 followed by a start and an end stamp in yyyyMMddHHmm; a point timer
        // is 201 followed by one stamp. Both are given stamps long past, and the parsing at the
        // end of this test reads them in this form.
        WiFiSocketApi.addWiFiTiming("W1", "5" + "202001010700" + "202001010800", "0").subscribe { done.incrementAndGet() }
        StandIn.waitUntil("period timer") { done.get() == 1 }
        WiFiSocketApi.addWiFiTiming("W1", "201" + "202001010930", "0").subscribe { done.incrementAndGet() }
        StandIn.waitUntil("point timer") { done.get() == 2 }
        // Tids 3 and 4 are the two timers just added; each is saved again with its current ts so
        // that it is switched off.
        for (tid in listOf("3", "4")) WiFiSocketApi.editWiFiTime(tid, timer(tid)["ts"].asString, "0", "W1", "0").subscribe { done.incrementAndGet() }
        StandIn.waitUntil("both off") { done.get() == 4 }

        val page = timingPage(plug("W1"))
        // Row 0 is the existing timer 1, so rows 1 and 2 are timers 3 and 4.
        val list = rows(page, 3)
        list.getChildAt(1).findViewById<View>(R.id.vSwitchWiFi).performClick()
        StandIn.waitUntil("period timer on") { timer("3")["en"].asString == "1" }
        rows(page, 3).getChildAt(2).findViewById<View>(R.id.vSwitchWiFi).performClick()
        StandIn.waitUntil("point timer on") { timer("4")["en"].asString == "1" }

        // Each moved stamp must lie after now, no more than 24 hours ahead, and keep its time of
        // day; for example, a passed 07:00 start becomes the next 07:00.
        val stamp = SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA)
        val now = Date()
        fun assertNext(ts: String, hhmm: String) {
            val at = stamp.parse(ts)!!
            assertTrue("$ts is not within the next day", at.after(now) && at.time - now.time <= 24 * 3600 * 1000L)
            assertEquals(hhmm, ts.substring(8))
        }
        val period = timer("3")["ts"].asString
        // The period form is 1 + 12 + 12 = 25 characters: substring 1..13 is the start and 13..25
        // is the end.
        assertEquals(25, period.length)
        assertEquals("5", period.substring(0, 1))
        assertNext(period.substring(1, 13), "0700")
        assertNext(period.substring(13, 25), "0800")
        val point = timer("4")["ts"].asString
        assertEquals("201", point.substring(0, 3))
        assertNext(point.substring(3), "0930")
    }

    @Test
    fun addTimersOnceEveryDayAndOnChosenDays() {
        // W2 ends with exactly three timers after three additions, so the list the server returns
        // holds only these, in the order they were made.
        val page = timingPage(plug("W2"))
        page.findViewById<View>(R.id.vWiFiAdd).performClick()
        val addIntent = next(page)

        val once = addTiming(addIntent)
        // Saving before any open or close time is chosen only shows a toast.
        once.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        assertEquals(once.getString(R.string.not_settings_open_close), ShadowToast.getTextOfLatestToast())
        once.findViewById<View>(R.id.vTimingOpen).performClick()
        pickTime(once, 7, 30)
        once.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("once saved") { once.isFinishing }

        val daily = addTiming(addIntent)
        daily.findViewById<View>(R.id.vTimingRepeat).performClick()
        daily.window.decorView.findViewById<View>(R.id.vEveryDay).performClick()
        settle()
        daily.findViewById<View>(R.id.vTimingOpen).performClick()
        pickTime(daily, 7, 30)
        daily.findViewById<View>(R.id.vTimingClose).performClick()
        pickTime(daily, 22, 0)
        daily.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("daily saved") { daily.isFinishing }

        val weekly = addTiming(addIntent)
        weekly.findViewById<View>(R.id.vTimingRepeat).performClick()
        weekly.window.decorView.findViewById<View>(R.id.vCustomize).performClick()
        settle()
        val request = next(weekly)
        val days = Robolectric.buildActivity(WiFiCustomizeActivity::class.java, request).setup().get()
        // Confirming with no day chosen shows a toast and leaves the screen open.
        days.findViewById<View>(R.id.vWiFiTimeOk).performClick()
        assertEquals(days.getString(R.string.please_select_date_timing), ShadowToast.getTextOfLatestToast())
        val week = days.findViewById<RecyclerView>(R.id.vWiFiCustomizeRv)
        StandIn.waitUntil("week days") { week.childCount > 2 }
        // Children 2 and 0 are tapped in that order, yet the form shows 周一周三, so the days are
        // listed in week order rather than tap order.
        week.getChildAt(2).performClick()
        week.getChildAt(0).performClick()
        days.findViewById<View>(R.id.vWiFiTimeOk).performClick()
        assertTrue(days.isFinishing)
        // The day screen's result is passed back to the add screen by hand, using the request
        // intent it was started with.
        shadowOf(weekly).receiveResult(request, shadowOf(days).resultCode, shadowOf(days).resultIntent)
        StandIn.waitUntil("days shown") { text(weekly, R.id.vRepeatCount) == "周一周三" }
        weekly.findViewById<View>(R.id.vTimingClose).performClick()
        pickTime(weekly, 23, 15)
        weekly.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("weekly saved") { weekly.isFinishing }

        val w2 = StandIn.server!!.home()["wifi_devices"].asJsonArray.map { it.asJsonObject }.first { it["dev_id"].asString == "W2" }
        val saved = w2["timers"].asJsonArray.map { it.asJsonObject["ts"].asString }
        assertEquals(3, saved.size)
        // The once timer is stored as a point timer: 201 plus a 12-digit stamp ending in the
        // picked 0730, 15 characters in all. Its date depends on the current day, so only its
        // shape is checked.
        assertTrue(saved[0], saved[0].startsWith("201") && saved[0].endsWith("0730") && saved[0].length == 15)
        // The daily and weekly timers have no date part, so their stored strings are compared
        // exactly.
        assertEquals(listOf("407302200", "300231513"), saved.drop(1))
        assertTrue(w2["timers"].asJsonArray.all { it.asJsonObject["tp"].asString == "0" })
    }

    @Test
    fun editingAWeekdayTimerKeepsItsDays() {
        val page = timingPage(plug("W1"))
        rows(page, 1).getChildAt(0).performClick()
        val edit = addTiming(next(page))
        // Tapping timer 1's row opens the edit screen, filled in with its days and its 07:30 open
        // time from the stored ts.
        assertEquals("周一 周二 周三 周四 周五 ", text(edit, R.id.vRepeatCount))
        assertTrue(text(edit, R.id.vWiFiOpenSettings).endsWith("07:30"))
        // Removing the open time and setting the close time to 18:45 gives the stored ts checked
        // below.
        edit.findViewById<View>(R.id.vWiFiOpenRemove).performClick()
        edit.findViewById<View>(R.id.vTimingClose).performClick()
        pickTime(edit, 18, 45)
        edit.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("timer saved") { edit.isFinishing }
        assertEquals("300184512345", timer("1")["ts"].asString)
        assertEquals("0", timer("1")["tp"].asString)
    }

    @Test
    fun editingACloseOnlyTimerKeepsItClosing() {
        val done = AtomicInteger()
        // Timer 1 is first rewritten into a close-only form; the edit screen must show it with no
        // open time and a close time of 22:30.
        WiFiSocketApi.editWiFiTime("1", "300223012345", "1", "W1", "0").subscribe { done.incrementAndGet() }
        StandIn.waitUntil("close-only timer") { done.get() == 1 }
        val page = timingPage(plug("W1"))
        rows(page, 1).getChildAt(0).performClick()
        val edit = addTiming(next(page))
        val (open, close) = text(edit, R.id.vWiFiOpenSettings) to text(edit, R.id.vWiFiCloseSettings)
        // Saving without changes must leave the stored ts exactly as it was written above.
        edit.findViewById<View>(R.id.vWiFiTimeBtn).performClick()
        StandIn.waitUntil("timer saved") { edit.isFinishing }
        assertEquals("300223012345", timer("1")["ts"].asString)
        assertEquals(edit.getString(R.string.not_wifi_time_settings), open)
        assertTrue(close, close.endsWith("22:30"))
    }
}
