package com.belnovio.smarthome.bean.wifi

/**
 * 删除 WiFi 插座定时
 */
class WiFiDeleteInfo {
    var dev_id: String = ""
    var tids: List<String> = arrayListOf()
}
