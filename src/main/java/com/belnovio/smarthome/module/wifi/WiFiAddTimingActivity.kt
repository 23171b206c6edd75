/*
 * Creates a new timer or edits an existing one for a Wi-Fi socket, then sends it to the device as
 * a compact command string. The device id, an optional existing timing and a timing type come in
 * as intent extras. An existing timing's ts string is parsed back into open and close times and a
 * repeat mode. The user changes these through dialogs and a weekday picker screen, which all write
 * the same shared fields. On submit, the builder for the current repeatType assembles the command
 * and submitCmd sends it as an add or an edit. Today's year, month and day must be set before any
 * open or close time is applied.
 */
package com.belnovio.smarthome.module.wifi

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.bean.wifi.CustomizeInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult.WiFiSocketTiming
import com.belnovio.smarthome.socketapi.wifi.WiFiSocketApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.utils.LiveDataBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_timing.*

/**
 * WiFiSocket 添加定时界面
 */
class WiFiAddTimingActivity : BaseActivity(), View.OnClickListener {

    // Device the timer belongs to; submitCmd unwraps it with !!, so the launching intent must
    // supply it.
    private var devId: String? = null

    //定时信息
    private var wifiTimeInfo: WiFiSocketTiming? = null
    // Timing category passed through to the add and edit calls; only
    // ConstantUtils.WIFI_TIME_TYPE_1 also triggers the LiveDataBus refresh.
    private var timeType: String? = null

    // Today's date, read once in onCreate; startTime and endTime prefix it to HHmm to build a full
    // yyyyMMddHHmm stamp.
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0

    // Selects which builder addTiming runs: EXECUTE_ONCE_TYPE, EVERY_DAY_TYPE or WEEK_DAY_TYPE. It
    // is never sent to the device.
    var repeatType: String = EXECUTE_ONCE_TYPE
    // Concatenated weekday digits, for example "135" for Monday, Wednesday and Friday, which are
    // appended to week-day commands.
    var weekDay: String = ""
    // Open time as bare HHmm, used by the every-day and week-day commands; an empty value means no
    // open time is set.
    private var openTime: String = ""
    // Open time as a full yyyyMMddHHmm stamp, rolled to tomorrow if already past. Its emptiness
    // decides whether a command has an open part.
    private var openTimeFormat: String = ""
    private var closeTime: String = ""
    private var closeTimeFormat: String = ""

    // Repeat-mode picker callback: it matches the chosen label against the localized strings to
    // set repeatType. Any other label leaves repeatType as it was, though the label is still
    // shown.
    private val wifiTimingDialog by lazy {
        WiFiTimingDialog(this) {
            if (it == getString(R.string.execute_once_timing)) {
                repeatType = EXECUTE_ONCE_TYPE
            }
            if (it == getString(R.string.execute_every_day_timing)) {
                repeatType = EVERY_DAY_TYPE
            }

            vRepeatCount.text = it
        }
    }

    // Created on first access in onCreate, so the date stays fixed at that moment for the
    // activity's lifetime.
    private val nowCalendar: Calendar by lazy {
        Calendar.getInstance()
    }

    // Twelve-digit minute-precision stamp used both for parsing and for formatting open and close
    // times.
    private val formatDate: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA)
    }

    // Reads the extras, wires the views, captures today's date and, when editing, fills the screen
    // from the existing timing.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_timing)

        devId = intent.getStringExtra(DEVICE_ID)

        wifiTimeInfo = intent.getParcelableExtra<WiFiSocketTiming>(WIFI_TIME_INFO)

        timeType = intent.getStringExtra(WIFI_TIME_INFO_TYPE)

        initView()

        // This must run before initData, because startTime and endTime read year, month and day.
        // Calendar.MONTH is zero-based, hence the +1.
        year = nowCalendar[Calendar.YEAR]
        month = nowCalendar[Calendar.MONTH] + 1
        day = nowCalendar[Calendar.DAY_OF_MONTH]

        // A null timing means a new timer; submitCmd uses the same null check to pick add or edit.
        if (wifiTimeInfo != null) {
            initData(wifiTimeInfo!!)
        }
    }

    companion object {
        private const val DEVICE_ID = "dev_id"
        private const val WIFI_TIME_INFO = "wifi_time"
        private const val WIFI_TIME_INFO_TYPE = "wifi_time_type"

        /**
         * UI-side repeat modes held in repeatType; they map onto the numeric command prefixes
         * below.
         */
        private const val EXECUTE_ONCE_TYPE = "execute_once"
        private const val EVERY_DAY_TYPE = "every_day"
        private const val WEEK_DAY_TYPE = "week_day"

        /**
         * 86,400,000 ms, which still fits in Int. It is added to a Long time to move a past time
         * to tomorrow.
         */
        private const val DAY_MILLI_SECOND = 24 * 60 * 60 * 1000

        /**
         * The first character of every command. Single-time (point) commands follow it with "01"
         * for open or "00" for close, which is what initData's typeSuffix reads.
         */
        private const val POINT_TIME_EVERY_DAY = "1"//开启每天重复时间
        private const val POINT_TIME_ONCE = "2"//开启执行一次
        private const val POINT_TIME_WEEK_DAY = "3"//开启周几重复

        private const val PERIOD_TIME_EVERY_DAY = "4"//开启到关闭的每天重复时间
        private const val PERIOD_TIME_ONCE = "5"//开启到关闭的执行一次
        private const val PERIOD_TIME_WEEK_DAY = "6"//开启到关闭的周几重复

        /**
         * Launches this screen. Pass null for wifi to create a new timer, or an existing timing to
         * edit it.
         */
        fun startActivity(context: Context, devId: String, wifi: WiFiSocketTiming?, type: String) {
            WiFiAddTimingActivity::class.start(context) {
                putExtra(DEVICE_ID, devId)
                putExtra(WIFI_TIME_INFO, wifi)
                putExtra(WIFI_TIME_INFO_TYPE, type)
            }
        }
    }

    // Reverses the command layouts built by executeOnce, everyDay and weekDay. Character 0 is the
    // type, and fixed offsets give the times. Each time is replayed as "HHmm,HH:mm" through
    // startTime or endTime, so the stamps and labels are rebuilt for today's date. Unknown types
    // leave the screen unchanged.
    private fun initData(wiFiSocketTiming: WiFiSocketTiming) {

        val ts = wiFiSocketTiming.ts

        // For point types, characters 1–2 are "01" (open) or "00" (close); for period types they
        // are just the open hour and are not used as a suffix.
        val type = ts.substring(0, 1)
        val typeSuffix = ts.substring(1, 3)

        when (type) {
            POINT_TIME_ONCE, PERIOD_TIME_ONCE -> {
                repeatType = EXECUTE_ONCE_TYPE
                vRepeatCount.text = getString(R.string.execute_once_timing)
                if (type == POINT_TIME_ONCE) {
                    // The stored stamp is "201" or "200" followed by yyyyMMddHHmm, so positions
                    // 11–14 hold the hour and minute digits (HHmm). startTime rebuilds the date
                    // from today.
                    val startHours = ts.substring(11, 13)
                    val startMinute = ts.substring(13, 15)

                    // "00" marks a close-only timer, so the time goes to the close slot; anything
                    // else is treated as an open time.
                    if (typeSuffix == "00") endTime("$startHours$startMinute,$startHours:$startMinute") else startTime("$startHours$startMinute,$startHours:$startMinute")
                } else if (type == PERIOD_TIME_ONCE) {

                    // Layout is "5" + open yyyyMMddHHmm + close yyyyMMddHHmm. The open HHmm sits
                    // at 9–12 and the close HHmm at 21–24; for example "5202401010730202401012200"
                    // gives 07:30 and 22:00.
                    val openHours = ts.substring(9, 11)
                    val openMinute = ts.substring(11, 13)
                    val closeHours = ts.substring(21, 23)
                    val closeMinute = ts.substring(23, 25)

                    startTime("$openHours$openMinute,$openHours:$openMinute")
                    endTime("$closeHours$closeMinute,$closeHours:$closeMinute")
                }
            }
            POINT_TIME_EVERY_DAY, PERIOD_TIME_EVERY_DAY -> {
                repeatType = EVERY_DAY_TYPE
                vRepeatCount.text = getString(R.string.execute_every_day_timing)
                if (type == POINT_TIME_EVERY_DAY) {
                    // Layout is "101"/"100" + HHmm, so the time sits at 3–6.
                    val startHours = ts.substring(3, 5)
                    val startMinute = ts.substring(5, 7)
                    if (typeSuffix == "00") endTime("$startHours$startMinute,$startHours:$startMinute") else startTime("$startHours$startMinute,$startHours:$startMinute")
                } else if (type == PERIOD_TIME_EVERY_DAY) {

                    // Layout is "4" + open HHmm + close HHmm; for example "407302200" gives 07:30
                    // to 22:00.
                    val openHours = ts.substring(1, 3)
                    val openMinute = ts.substring(3, 5)
                    val closeHours = ts.substring(5, 7)
                    val closeMinute = ts.substring(7, 9)

                    startTime("$openHours$openMinute,$openHours:$openMinute")
                    endTime("$closeHours$closeMinute,$closeHours:$closeMinute")
                }
            }
            POINT_TIME_WEEK_DAY, PERIOD_TIME_WEEK_DAY -> {
                repeatType = WEEK_DAY_TYPE
                if (type == POINT_TIME_WEEK_DAY) {
                    val startHours = ts.substring(3, 5)
                    val startMinute = ts.substring(5, 7)
                    // Layout is "301"/"300" + HHmm + weekday digits; everything from index 7 on is
                    // the weekday list.
                    val startWeekDay = ts.substring(7, ts.length)
                    weekDay = startWeekDay
                    vRepeatCount.text = weekDay(startWeekDay)
                    if (typeSuffix == "00") endTime("$startHours$startMinute,$startHours:$startMinute") else startTime("$startHours$startMinute,$startHours:$startMinute")
                } else if (type == PERIOD_TIME_WEEK_DAY) {

                    val openHours = ts.substring(1, 3)
                    val openMinute = ts.substring(3, 5)
                    val closeHours = ts.substring(5, 7)
                    val closeMinute = ts.substring(7, 9)
                    val closeWeekDay = ts.substring(9, ts.length)
                    weekDay = closeWeekDay

                    vRepeatCount.text = weekDay(closeWeekDay)

                    startTime("$openHours$openMinute,$openHours:$openMinute")
                    endTime("$closeHours$closeMinute,$closeHours:$closeMinute")
                }
            }
            else -> {
            }
        }
    }

    // Registers this activity as click handler for all six controls and subscribes to the repeat
    // dialog's item stream. Both subscriptions are bound to DESTROY, so they stop when the
    // activity is destroyed.
    private fun initView() {

        vTimingRepeat.setOnClickListener(this)
        vTimingOpen.setOnClickListener(this)
        vWiFiOpenRemove.setOnClickListener(this)
        vTimingClose.setOnClickListener(this)
        vTimingCloseRemove.setOnClickListener(this)
        vWiFiTimeBtn.setOnClickListener(this)

        // Each emission opens the weekday picker; a RESULT_OK reply switches the mode to week-day
        // repetition.
        wifiTimingDialog.setItemOnClickListener()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe { _ ->
                WiFiCustomizeActivity.start(this)
                    .subscribe { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {

                            repeatType = WEEK_DAY_TYPE
                            val week = result.data().getParcelableArrayListExtra<CustomizeInfo>("week")

                            // Both strings are reset first, so a new selection replaces the old
                            // one instead of adding to it. The labels go to the screen, and the
                            // index digits go into weekDay for the command.
                            var weekDayStr = ""
                            weekDay = ""
                            week.forEach {
                                weekDayStr += it.weekDay
                                weekDay += it.weekDayIndex.toString()
                            }

                            vRepeatCount.text = weekDayStr
                        }
                    }
            }
    }

    // Open and close are each set through a time dialog or cleared with a remove button; the
    // submit button builds the command for the current repeatType.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.vTimingOpen -> {
                WiFiTimeDialog(this) {

                    /**
                     *设置开启时间
                     */
                    startTime(it)
                }.show()
            }
            // Both forms are cleared so every builder treats the open side as unset. If both sides
            // are cleared, submit only shows a toast.
            R.id.vWiFiOpenRemove -> {
                //移除开启时间
                openTime = ""
                openTimeFormat = ""

                vWiFiOpenSettings.setText(R.string.not_wifi_time_settings)

            }
            R.id.vTimingClose -> {
                WiFiTimeDialog(this) {

                    /**
                     *设置关闭时间
                     */
                    endTime(it)
                }.show()
            }
            R.id.vTimingCloseRemove -> {
                //移除关闭时间
                closeTime = ""
                closeTimeFormat = ""

                vWiFiCloseSettings.setText(R.string.not_wifi_time_settings)
            }
            R.id.vTimingRepeat -> {
                wifiTimingDialog.dialog.show()
            }
            // A repeatType outside the three modes sends nothing.
            R.id.vWiFiTimeBtn -> addTiming(repeatType)
        }
    }

    // Expects "HHmm,HH:mm". The first part becomes openTime and, prefixed with today's date, goes
    // through contentDayOpen, which sets openTimeFormat and returns the label.
    private fun startTime(settingTime: String) {
        val settingTimes = settingTime.split(",")
        openTime = settingTime.split(",")[0]
        val hoursMinutes = settingTimes[1]
        // For example, "0730,07:30" with today's date yields the twelve-digit stamp ending in
        // 0730.
        val startDate = year.toString() + compareInt(month) + compareInt(day) + openTime
        vWiFiOpenSettings.text = contentDayOpen(startDate, hoursMinutes)
    }

    // Mirror of startTime for the close side: it sets closeTime, and through contentDayClose,
    // closeTimeFormat and the close label.
    private fun endTime(settingTime: String) {
        val settingTimes = settingTime.split(",")

        closeTime = settingTime.split(",")[0]
        val hoursMinutes = settingTimes[1]

        val closeDate = year.toString() + compareInt(month) + compareInt(day) + closeTime

        vWiFiCloseSettings.text = contentDayClose(closeDate, hoursMinutes)
    }

    // Dispatches on repeatType to the builder that produces the command layout initData later
    // parses.
    private fun addTiming(execution: String) {
        when (execution) {
            EXECUTE_ONCE_TYPE -> executeOnce()
            WEEK_DAY_TYPE -> weekDay()
            EVERY_DAY_TYPE -> everyDay()
        }
    }

    /**
     * 执行一次
     */
    private fun executeOnce() {

        // Builds the one-shot command from full date stamps: "5"+open+close when both are set,
        // otherwise "201"+open or "200"+close. With neither set, it only shows a toast.
        var tsCmdStr = ""

        if (openTimeFormat.isEmpty() && closeTimeFormat.isEmpty()) {
            showToast(R.string.not_settings_open_close)
            return
        } else {

            if (openTimeFormat.isNotEmpty() && closeTimeFormat.isNotEmpty()) {

                tsCmdStr = PERIOD_TIME_ONCE + openTimeFormat + closeTimeFormat

            } else if (openTimeFormat.isNotEmpty()) {

                tsCmdStr = "201$openTimeFormat"

            } else if (closeTimeFormat.isNotEmpty()) {

                tsCmdStr = "200$closeTimeFormat"
            }
        }

        Log.i("dbg--->", "executeOnce--->$tsCmdStr")

        submitCmd(tsCmdStr)
    }

    /**
     * 每天重复
     */
    private fun everyDay() {

        // Same decision as executeOnce, but the device repeats daily, so only HHmm is sent. The
        // full-stamp fields still decide which sides are set, since they are set and cleared
        // together with openTime and closeTime.
        var tsCmdStr = ""

        if (openTimeFormat.isEmpty() && closeTimeFormat.isEmpty()) {
            showToast(R.string.not_settings_open_close)
            return
        } else {

            if (openTimeFormat.isNotEmpty() && closeTimeFormat.isNotEmpty()) {

                // For example, open 0730 and close 2200 give "407302200".
                tsCmdStr = PERIOD_TIME_EVERY_DAY + openTime + closeTime

            } else if (openTimeFormat.isNotEmpty()) {

                tsCmdStr = "101$openTime"

            } else if (closeTimeFormat.isNotEmpty()) {

                tsCmdStr = "100$closeTime"
            }
        }

        Log.i("dbg--->", "everyDay--->$tsCmdStr")

        submitCmd(tsCmdStr)
    }

    /**
     * 周期重复
     */
    private fun weekDay() {

        // Like everyDay, with the weekday digit string appended, for example "301" + "0730" +
        // "135" → "3010730135".
        var tsCmdStr = ""

        if (openTimeFormat.isEmpty() && closeTimeFormat.isEmpty()) {
            showToast(R.string.not_settings_open_close)
            return
        } else {

            if (openTimeFormat.isNotEmpty() && closeTimeFormat.isNotEmpty()) {

                tsCmdStr = PERIOD_TIME_WEEK_DAY + openTime + closeTime + weekDay

            } else if (openTimeFormat.isNotEmpty()) {

                tsCmdStr = "301$openTime$weekDay"

            } else if (closeTimeFormat.isNotEmpty()) {

                tsCmdStr = "300$closeTime$weekDay"
            }
        }

        Log.i("dbg--->", "weekDay--->$tsCmdStr")

        submitCmd(tsCmdStr)
    }

    /**
     * 提交定时指令
     */
    private fun submitCmd(tsCmd: String) {

        // A non-null wifiTimeInfo means editing by its tid, otherwise adding a new timer. Both
        // paths run on io and return to the main thread. On success they close the screen; on
        // error they only dismiss the wait dialog, so the user can retry.
        showWaitDialog()

        if (wifiTimeInfo != null) {

            // An edited timer is always sent as enabled.
            wifiTimeInfo!!.en = "1"

            WiFiSocketApi.editWiFiTime(wifiTimeInfo!!.tid, tsCmd, wifiTimeInfo!!.en, devId!!, timeType!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    hideWaitDialog()

                    //发送信息到定时界面，立即进行刷新定时信息
                    if(timeType == ConstantUtils.WIFI_TIME_TYPE_1){
                        // Pushes the new command so the timing list for this type refreshes right
                        // away.
                        LiveDataBus.getWiFiSocketTimingMutableLiveData().postValue(tsCmd)
                    }

                    finish()
                }, { hideWaitDialog() })
        } else {

            // New timers need no tid or enable flag; the API receives only the device, the command
            // and the type.
            WiFiSocketApi.addWiFiTiming(devId!!, tsCmd, timeType!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    hideWaitDialog()

                    if(timeType == ConstantUtils.WIFI_TIME_TYPE_1){
                        LiveDataBus.getWiFiSocketTimingMutableLiveData().postValue(tsCmd)
                    }

                    finish()
                }, { hideWaitDialog() })
        }

    }

    // Zero-pads to two digits: 3 → "03", 12 → "12".
    private fun compareInt(value: Int): String {
        return if (value < 10) {
            "0$value"
        } else {
            value.toString()
        }
    }

    // Parses a yyyyMMddHHmm stamp with formatDate.
    private fun dateFormat(date: String): Date {
        return formatDate.parse(date)
    }

    private fun dateFormatString(date: Date): String {
        return formatDate.format(date)
    }

    // Sets openTimeFormat as a side effect and returns the label to show. A time already past
    // today is moved one day ahead and labelled with the tomorrow prefix.
    private fun contentDayOpen(dateValue: String, showDate: String): String {

        val nowTime = Date()
        val startDate = dateFormat(dateValue)

        // For example, at 15:00 picking 08:30 gives today's 08:30, which is before now, so
        // 86,400,000 ms is added and the stamp becomes tomorrow at 08:30.
        return if (dateFormat(dateValue).before(nowTime)) {
            openTimeFormat = dateFormatString(Date(startDate.time + DAY_MILLI_SECOND))
            getString(R.string.tomorrow_string) + showDate
        } else {
            openTimeFormat = dateValue
            showDate
        }
    }

    // Close-side twin of contentDayOpen: it writes closeTimeFormat and applies the same
    // roll-to-tomorrow rule.
    private fun contentDayClose(dateValue: String, showDate: String): String {

        val nowTime = Date()
        val startDate = dateFormat(dateValue)

        return if (dateFormat(dateValue).before(nowTime)) {
            closeTimeFormat = dateFormatString(Date(startDate.time + DAY_MILLI_SECOND))
            getString(R.string.tomorrow_string) + showDate
        } else {
            closeTimeFormat = dateValue
            showDate
        }
    }

    // Turns a weekday digit string into joined day labels, one digit at a time, for example "17" →
    // Monday label + Sunday label. Lengths outside 1–7 give an empty string.
    private fun weekDay(week: String): String {
        return when (week.length) {
            1 -> {
                day(week)
            }
            2 -> {
                val firstWeek = week.substring(0, 1)
                val lastWeek = week.substring(1, 2)
                "${day(firstWeek)}${day(lastWeek)}"
            }
            3 -> {
                val firstWeek = week.substring(0, 1)
                val middleWeek = week.substring(1, 2)
                val lastWeek = week.substring(2, 3)
                "${day(firstWeek)}${day(middleWeek)}${day(lastWeek)}"
            }
            4 -> {
                val firstWeek = week.substring(0, 1)
                val firstMiddleWeek = week.substring(1, 2)
                val lastMiddleWeek = week.substring(2, 3)
                val lastWeek = week.substring(3, 4)
                "${day(firstWeek)}${day(firstMiddleWeek)}${day(lastMiddleWeek)}${day(lastWeek)}"
            }
            5 -> {
                val firstWeek = week.substring(0, 1)
                val firstTheMiddleWeek = week.substring(1, 2)
                val middleWeek = week.substring(2, 3)
                val lastTheMiddleWeek = week.substring(3, 4)
                val lastWeek = week.substring(4, 5)
                "${day(firstWeek)}${day(firstTheMiddleWeek)}${day(middleWeek)}${day(lastTheMiddleWeek)}${day(lastWeek)}"
            }
            6 -> {
                val firstWeek = week.substring(0, 1)
                val firstTheMiddleWeek = week.substring(1, 2)
                val firstMiddleWeek = week.substring(2, 3)
                val lastMiddleWeek = week.substring(3, 4)
                val lastTheMiddleWeek = week.substring(4, 5)
                val lastWeek = week.substring(5, 6)
                "${day(firstWeek)}${day(firstTheMiddleWeek)}${day(firstMiddleWeek)}${day(
                        lastMiddleWeek)}${day(lastTheMiddleWeek)}${day(lastWeek)}"
            }
            7 -> {
                val firstWeek = week.substring(0, 1)
                val firstTheMiddleWeek = week.substring(1, 2)
                val firstMiddleWeek = week.substring(2, 3)
                val middleWeek = week.substring(3, 4)
                val lastMiddleWeek = week.substring(4, 5)
                val lastTheMiddleWeek = week.substring(5, 6)
                val lastWeek = week.substring(6, 7)
                "${day(firstWeek)}${day(firstTheMiddleWeek)}${day(firstMiddleWeek)}${day(
                    middleWeek)}${day(lastMiddleWeek)}${day(lastTheMiddleWeek)}${day(lastWeek)}"
            }
            else -> {
                ""
            }
        }
    }

    // Maps "1".."7" to Monday..Sunday labels, matching the digits weekDay collects; any other
    // value gives an empty string.
    private fun day(week: String): String {
        return when (week) {
            "1" -> {
                getString(R.string.monday_day)
            }
            "2" -> {
                getString(R.string.tuesday_day)
            }
            "3" -> {
                getString(R.string.wednesday_day)
            }
            "4" -> {
                getString(R.string.thursday_day)
            }
            "5" -> {
                getString(R.string.friday_day)
            }
            "6" -> {
                getString(R.string.saturday_day)
            }
            "7" -> {
                getString(R.string.sunday_day)
            }
            else -> ""
        }
    }
}
