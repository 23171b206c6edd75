/*
 * One room template: a room name and its picture.
 */
package com.belnovio.smarthome.bean.room

/**
 * 房间模板
 */
class TempRoomListResult {
    var room_name: String = ""
    var room_pic: String = ""
}
