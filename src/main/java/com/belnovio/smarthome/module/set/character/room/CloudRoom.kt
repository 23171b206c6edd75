/*
 * Groups room records, keyed by string, with a list of floor names.
 */
package com.belnovio.smarthome.module.set.character.room

data class CloudRoom(
    var room_info: MutableMap<String, RoomInfoBean>,
    var floor_info: ArrayList<String>
)
