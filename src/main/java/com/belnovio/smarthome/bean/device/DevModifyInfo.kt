/*
 * Editable fields of one device, all strings defaulting to empty.
 */
package com.belnovio.smarthome.bean.device

/**
 * 修改设备
 */
class DevModifyInfo {
    var dev_id: String = ""
    var dev_name: String = ""
    var is_hide: String = ""
    var pic: String = ""
    var room_id: String = ""
}
