/*
 * Turns a device timer string into a pair of texts and passes them to a callback. The first is a
 * label built from localized string resources. The second is a time or a time range. The first
 * character picks one of six layouts. In the point-time layouts ("1" to "3"), characters 1 and 2
 * hold the on/off state. In the period layouts ("4" to "6"), the times start right after the first
 * character. analyzeDate must run before the private helpers, because it stores the context that
 * day() and showDay() read with !!. All callers share one instance from get(), so they also share
 * the stored context and the lazy date formatter.
 */
package com.belnovio.smarthome.utils

import android.content.Context
import com.belnovio.smarthome.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  定时日期解析
 */
class TimeDateUtils {

    /**
     * Stays null until analyzeDate runs. day() and showDay() use !! on it, so they throw
     * NullPointerException if reached before that.
     */
    private var context: Context? = null

    companion object {
        @JvmStatic
        fun get() = Holder.holder

        /**
         * These codes are compared with the first character of the timer string only.
         */
        private const val PERIOD_TIME_ONCE = "5"  //段时间执行一次
        private const val PERIOD_TIME_EVERY_DAY = "4" //段时间每天执行
        private const val PERIOD_TIME_WEEK_DAY = "6" //段时间星期几执行
        private const val POINT_TIME_ONCE = "2" //指定时间执行一次
        private const val POINT_TIME_EVERY_DAY = "1" //指定时间间每天执行
        private const val POINT_TIME_WEEK_DAY = "3" //指定时间每周多天执行
        /**
         * Any two-character state other than this one selects the close label.
         */
        private const val CMD_OPEN = "01"
    }

    /**
     * The JVM initializes this object on first access, so the shared instance is created lazily,
     * exactly once.
     */
    object Holder {
        val holder = TimeDateUtils()
    }

    /**
     * Parses eight-digit dates such as "20240315" to midnight of that day in the default time
     * zone.
     */
    private val formatDate: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    }


    /**
     * Stores the application context for day() and showDay(), so it must be set before either runs. The
     * singleton keeps it after this call returns.
     */
    fun analyzeDate(context: Context, ts: String, callback: (date: String, time: String) -> Unit) {
        this.context = context.applicationContext
        var log = ""
        // Every branch reads fixed positions, so a string shorter than its layout needs throws
        // StringIndexOutOfBoundsException.
        val timerCmd = ts.substring(0, 1)
        val switchState = ts.substring(1, 3)
        val date = when (timerCmd) {
            POINT_TIME_EVERY_DAY -> {
                //1-[所有开关执行状态01/00]     00:00
                log = if (switchState == CMD_OPEN) {
                    context.getString(R.string.wifi_timing_open) + "|" + context.getString(R.string.execute_every_day_timing)
                } else {
                    context.getString(R.string.wifi_timing_close) + "|" + context.getString(R.string.execute_every_day_timing)
                }
                // Example: "1010730" gives switch state "01", the open label plus the every-day
                // label, and the time "07:30".
                val hour = ts.substring(3, 5)
                val minute = ts.substring(5, 7)
                "$hour:$minute"
            }
            POINT_TIME_ONCE -> {
                //2-执行状态01/00-年-月-日   00:00
                val year = ts.substring(3, 7)
                val month = ts.substring(7, 9)
                val dayOfMonth = ts.substring(9, 11)
                val hour = ts.substring(11, 13)
                val minute = ts.substring(13, 15)
                log = if (switchState == CMD_OPEN) {
                    context.getString(R.string.wifi_timing_open) + "|" + context.getString(R.string.execute_once_timing) + "|" + year + "-" + month + "-" + dayOfMonth + context.getString(R.string.wifi_timing_open)
                } else {
                    context.getString(R.string.wifi_timing_close) + "|" + context.getString(R.string.execute_once_timing) + "|" + year + "-" + month + "-" + dayOfMonth + context.getString(R.string.wifi_timing_close)
                }
                "$hour:$minute"
            }
            POINT_TIME_WEEK_DAY -> {
                //3-[所有开关执行状态01/00]-00:00-天数1234567（周一至周日）
                val hour = ts.substring(3, 5)
                val minute = ts.substring(5, 7)
                // All characters after the time are day digits. For "3010730135" that is "135",
                // which gives the labels for Monday, Wednesday and Friday.
                val week = ts.substring(7, ts.length)
                log = if (switchState == CMD_OPEN)
                    context.getString(R.string.wifi_timing_open) + "|" + weekDay(week)
                else
                    context.getString(R.string.wifi_timing_close) + "|" + weekDay(week)
                "$hour:$minute"
            }
            PERIOD_TIME_EVERY_DAY -> {
                //4-开始时间00:00-结束时间00:00
                val startHour = ts.substring(1, 3)
                val startMinute = ts.substring(3, 5)
                val endHour = ts.substring(5, 7)
                val endMinute = ts.substring(7, 9)
                log = context.getString(R.string.time_open_close) + "|" + context.getString(R.string.execute_every_day_timing)
                "$startHour:$startMinute-$endHour:$endMinute"
            }
            PERIOD_TIME_ONCE -> {
                //5-开始day 00:00至结束day 00:00
                val startYear = ts.substring(1, 5)
                val startMonth = ts.substring(5, 7)
                val startDay = ts.substring(7, 9)
                val startHour = ts.substring(9, 11)
                val startMinute = ts.substring(11, 13)

                val endHour = ts.substring(21, 23)
                val endMinute = ts.substring(23, 25)
                log = context.getString(R.string.time_open_close) + "|" + context.getString(R.string.execute_once_timing) + "|" + startYear + "-" + startMonth + "-" + startDay + context.getString(R.string.wifi_timing_open)
                // Each eight-digit date goes to showDay, which adds the tomorrow label in front of
                // its time when that date is after now.
                val startTime = ts.substring(1, 9)
                val endTime = ts.substring(13, 21)
                "${showDay(startTime)}$startHour:$startMinute-${showDay(endTime)}$endHour:$endMinute"
            }
            PERIOD_TIME_WEEK_DAY -> {
                //6-00:00-00:00-周若干天
                val startHour = ts.substring(1, 3)
                val startMinute = ts.substring(3, 5)
                val endHour = ts.substring(5, 7)
                val endMinute = ts.substring(7, 9)
                // Example: "60800180067" gives "08:00-18:00" with the Saturday and Sunday labels.
                val week = ts.substring(9, ts.length)
                log = context.getString(R.string.time_open_close) + "|" + weekDay(week)
                "$startHour:$startMinute-$endHour:$endMinute"
            }
            else -> ""
        }
        // An unknown command reaches here with both texts "". The callback runs synchronously on
        // the caller's thread, with the label first and the time text second.
        callback(log, date)
    }

    /**
     * 星期几
     */
    private fun weekDay(week: String): String {
        // Runs each character of a 1 to 7 character string through day() and joins the results
        // with no separator. An empty string, or one longer than 7 characters, gives "".
        return when {
            week.length == 1 -> day(week)
            week.length == 2 -> day(week.substring(0, 1)) + day(week.substring(1, 2))
            week.length == 3 -> day(week.substring(0, 1)) + day(week.substring(1, 2)) + day(week.substring(2, 3))
            week.length == 4 -> day(week.substring(0, 1)) + day(week.substring(1, 2)) + day(week.substring(2, 3)) + day(week.substring(3, 4))
            week.length == 5 -> day(week.substring(0, 1)) + day(week.substring(1, 2)) + day(week.substring(2, 3)) + day(week.substring(3, 4)) + day(week.substring(4, 5))
            week.length == 6 -> day(week.substring(0, 1)) + day(week.substring(1, 2)) + day(week.substring(2, 3)) + day(week.substring(3, 4)) + day(week.substring(4, 5)) + day(week.substring(5, 6))
            week.length == 7 -> day(week.substring(0, 1)) + day(week.substring(1, 2)) + day(week.substring(2, 3)) + day(week.substring(3, 4)) + day(week.substring(4, 5)) + day(week.substring(5, 6)) + day(week.substring(6, 7))
            else -> ""
        }
    }

    /**
     * Digit "1" means Monday through "7" for Sunday. Any other character contributes "".
     */
    private fun day(week: String): String {
        return when (week) {
            "1" -> context!!.getString(R.string.monday_day)
            "2" -> context!!.getString(R.string.tuesday_day)
            "3" -> context!!.getString(R.string.wednesday_day)
            "4" -> context!!.getString(R.string.thursday_day)
            "5" -> context!!.getString(R.string.friday_day)
            "6" -> context!!.getString(R.string.saturday_day)
            "7" -> context!!.getString(R.string.sunday_day)
            else -> ""
        }
    }

    /**
     * 日期晚于当前时间时返回“明天”
     */
    private fun showDay(dateTime: String): String {
        // The parsed date is midnight, so today or an earlier date gives "", and tomorrow or later
        // gives the label. Text that does not parse throws ParseException.
        val date = Date()
        return if (date.before(formatDate.parse(dateTime))) {
            context!!.getString(R.string.tomorrow_string)
        } else {
            ""
        }
    }
}
