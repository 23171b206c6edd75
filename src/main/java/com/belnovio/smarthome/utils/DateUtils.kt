/*
 * Turns the device clock, in the default time zone, into the date text, greeting and day numbers
 * that screens show. It also turns yyyy-MM-dd text into that day's midnight, so the result can be
 * compared with getCurrentTime. Each call reads a fresh Calendar, so nothing is cached between
 * calls.
 */
package com.belnovio.smarthome.utils

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 当前日期与时段
 */
object DateUtils {

    /**
     * Index 0 is Sunday, because Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7.
     */
    private val weeks = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /**
     * 如 "6月12日 星期三"
     */
    @JvmStatic
    fun getDateAndWeek(): String {
        val ca = Calendar.getInstance()
        // MONTH is zero-based, hence the +1: a June date has MONTH 5 and prints 6月.
        return "${ca.get(Calendar.MONTH) + 1}月${ca.get(Calendar.DAY_OF_MONTH)}日 " +
                weeks[ca.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * 问候用的时段：凌晨/早上/上午/中午/下午/晚上 + "好"
     */
    @JvmStatic
    fun getPeriod(): String {
        // Hour 13 gives 中午好, and hour 18 falls to the else branch, 晚上好.
        return when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
            in 0..5 -> "凌晨好"
            in 6..8 -> "早上好"
            in 9..11 -> "上午好"
            in 12..13 -> "中午好"
            in 14..17 -> "下午好"
            else -> "晚上好"
        }
    }

    @JvmStatic
    fun getYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Zero-based, as Calendar and DatePicker count: March is 2.
     */
    @JvmStatic
    fun getMonth(): Int = Calendar.getInstance().get(Calendar.MONTH)

    @JvmStatic
    fun getDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /**
     * Today at 00:00, in ms.
     */
    @JvmStatic
    fun getCurrentTime(): Long {
        val ca = Calendar.getInstance()
        ca.set(Calendar.HOUR_OF_DAY, 0)
        ca.set(Calendar.MINUTE, 0)
        ca.set(Calendar.SECOND, 0)
        ca.set(Calendar.MILLISECOND, 0)
        return ca.timeInMillis
    }

    /**
     * The day "yyyy-MM-dd" at 00:00, in ms, so it equals getCurrentTime() on that day; text that is
     * no such date gives -1.
     */
    @JvmStatic
    fun getDateMillis(day: String): Long {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            // Strict parsing, so a 30th of February gives -1 instead of rolling over into March.
            format.isLenient = false
            val pos = ParsePosition(0)
            val date = format.parse(day, pos)
            // The position check rejects text that has anything left after a valid date, such as a
            // trailing letter.
            if (date == null || pos.index != day.length) -1 else date.time
        } catch (e: ParseException) {
            -1
        }
    }
}
