/*
 * A command to one device: its id, type and key-value command map.
 */
package com.belnovio.smarthome.bean.cmd

/**
 * 设备控制命令
 */
class DeviceCmdRequest {
    var dev_id: String = ""
    var dev_type: String = ""
    var dev_cmd: HashMap<String, Any> = hashMapOf()
}
