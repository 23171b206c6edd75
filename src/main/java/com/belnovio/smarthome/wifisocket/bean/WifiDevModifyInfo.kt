/*
 * Fields sent to change one WiFi device; all are strings that default to empty.
 */
package com.belnovio.smarthome.wifisocket.bean

/**
 * 修改 WiFi 设备
 */
class WifiDevModifyInfo {
    var dev_id: String = ""
    var dev_name: String = ""
    var is_hide: String = ""
    var pic: String = ""
}
