/*
 * Describes one room, whose picture may be null.
 */
package com.belnovio.smarthome.module.set.character.room

data class LocalRoom(
    var room_name: String,
    var room_order: String,
    var room_pic: String?,
    var room_id: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var isDefault: Int = 0
    var floorName = ""
}
