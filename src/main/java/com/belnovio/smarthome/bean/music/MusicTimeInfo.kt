/*
 * New music timer: device, repeat weekdays, and sleep and wake-up times as strings.
 */
package com.belnovio.smarthome.bean.music

/**
 * 新增音乐定时
 */
class MusicTimeInfo {
    var dev_id: String = ""
    var dev_type: String = ""
    var week_day: List<String> = arrayListOf()
    var sleep_time: String = ""
    var wake_up_time: String = ""
}
