/*
 * Sets the permission level of the member with this union_id.
 */
package com.belnovio.smarthome.bean.permission

/**
 * 修改成员权限
 */
class PermissionUpdateRequest {
    var level: String = ""
    var union_id: String = ""
}
