/*
 * Pairs a room id with a default flag and floor name; the class is open, so it can be subclassed.
 */
package com.belnovio.smarthome.module.set.character.room

open class RoomInfoBean(var room_id: String, var isDefault: Int, var floorName: String)
