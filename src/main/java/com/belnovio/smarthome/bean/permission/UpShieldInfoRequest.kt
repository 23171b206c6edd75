/*
 * All ids in id_list share one black_type for the given member.
 */
package com.belnovio.smarthome.bean.permission

/**
 * 上传屏蔽列表：black_type 1 房间，2 设备，3 情景
 */
class UpShieldInfoRequest {
    var union_id: String = ""
    var black_type: String = ""
    var id_list: List<String> = arrayListOf()
}
