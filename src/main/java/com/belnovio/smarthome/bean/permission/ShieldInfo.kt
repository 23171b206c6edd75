/*
 * Ids of devices, rooms and scenes hidden from the current user.
 */
package com.belnovio.smarthome.bean.permission

/**
 * 当前用户被屏蔽的设备、房间和情景
 */
class ShieldInfo {
    var dev_list: List<String> = arrayListOf()
    var room_list: List<String> = arrayListOf()
    var scen_list: List<String> = arrayListOf()
}
