/*
 * Deletes the listed timer ids from one music device.
 */
package com.belnovio.smarthome.bean.music

/**
 * 删除音乐定时
 */
class MusicSleepDelInfo {
    var dev_id: String = ""
    var dev_type: String = ""
    var time_ids: List<String> = arrayListOf()
}
