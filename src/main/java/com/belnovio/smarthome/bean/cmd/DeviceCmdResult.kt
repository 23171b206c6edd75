/*
 * State pushed for a device: id, type, mac and a key-value state map.
 */
package com.belnovio.smarthome.bean.cmd

/**
 * 设备状态推送
 */
class DeviceCmdResult {
    var dev_id: String = ""
    var dev_type: String = ""
    var mac: String = ""
    var state: HashMap<String, Any> = hashMapOf()
}
