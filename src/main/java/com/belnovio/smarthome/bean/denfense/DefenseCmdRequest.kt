/*
 * Id, type and key-value command map of one security device.
 */
package com.belnovio.smarthome.bean.denfense

/**
 * 单个安防设备的布防命令
 */
class DefenseCmdRequest {
    var dev_id: String = ""
    var dev_type: String = ""
    var dev_cmd: HashMap<String, Any> = hashMapOf()
}
