/*
 * Holds a daily time plus optional weekdays and converts it to and from a five-field cron-style
 * string. The string has minute, hour, two wildcards and a comma list of weekdays. It also gives
 * zero-padded and Chinese-label views for display.
 */
package com.belnovio.smarthome.module.set.system.timing

import cn.talrarix.sourdough.etc.ALog

class TimingMode {


    /**
     * 分/时/日/月/周 分和时默认为0:0
     * 周 1-7周一-周日
     */
    var hour = 0
        set(value) {
            // Out-of-range input falls back to 0, so 25 becomes 0.
            field = if (value in 0..23) value else 0
        }

    var minute = 0
        set(value) {
            field = if (value in 0..59) value else 0
        }

    var week = listOf<String>()
        set(value) {
            val translateWeekArr = value.map {
                // Entries outside 0..7 become "1", and a non-numeric entry such as "*" throws
                // NumberFormatException.
                if (it.toInt() in 0..7) it else "1"
            }
            field = translateWeekArr
        }

    var timer_date = ""
        get() {
            // The string is built from the fields, not the stored backing value: minute 5, hour 8
            // and week [1,3] give "5 8 * * 1,3", and an empty week gives "*".
            return "$minute $hour * * ${if (week.isNotEmpty()) week.joinToString(",") else "*"}"
        }
        set(value) {
            if (value.isNotEmpty()) {
                field = value
            }
            // Any parse failure is only logged. Fields assigned before it keep their new values,
            // so "30 7" sets minute and hour, then indexing the fifth field throws.
            try {
                val dateList = value.split(" ")
                minute = dateList[0].toInt()
                hour = dateList[1].toInt()
                week = dateList[4].split(",")
            } catch (e: Exception) {
                ALog.e("TimingMode ===>e : 分钟获取错误")
            }
        }

    val hourStr: String
        get() = if (hour < 10) "0$hour" else "$hour"

    val minuteStr: String
        get() = if (minute < 10) "0$minute" else "$minute"


    val weekStr: String
        get() {
            return week.asSequence().map {
                when (it) {
                    "1" -> "周一"
                    "2" -> "周二"
                    "3" -> "周三"
                    "4" -> "周四"
                    "5" -> "周五"
                    "6" -> "周六"
                    "0", "7" -> "周日"
                    else -> "未知"
                }
            }.joinToString(",")
        }


}
