/*
 * Holds the users a WiFi device is shared with, each with id, name, picture and level as strings.
 */
package com.belnovio.smarthome.wifisocket.bean

/**
 * WiFi 设备的共享用户
 */
class WifiUserListResult {
    var user_list: ArrayList<WifiUserBean> = arrayListOf()

    class WifiUserBean {
        var user_id: String = ""
        var user_name: String = ""
        var pic: String = ""
        var level: String = ""
    }
}
