/*
 * State pushed for one security device, keyed by field name.
 */
package com.belnovio.smarthome.bean.denfense

/**
 * 安防设备状态推送
 */
class DefenseCmdResResult {
    var dev_id: String = ""
    var dev_state: HashMap<String, Any> = hashMapOf()
}
