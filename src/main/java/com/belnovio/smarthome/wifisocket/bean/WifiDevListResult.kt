/*
 * Reply shape for the WiFi device list: a version string plus one entry per device, with every
 * field a string that defaults to empty.
 */
package com.belnovio.smarthome.wifisocket.bean

/**
 * WiFi 设备列表
 */
class WifiDevListResult {
    var dev_ver: String = ""
    var dev_list: ArrayList<WifiDevListBean> = arrayListOf()

    class WifiDevListBean {
        var dev_id: String = ""
        var dev_type: String = ""
        var mac: String = ""
        var dev_name: String = ""
        var pic: String = ""
        var dev_port: String = ""
        var is_hide: String = ""
        var wifidev: String = ""
        var wifi_dev_level: String = ""
    }
}
