package com.belnovio.smarthome.module.set.character.room

/**
 * Wraps a string map of room_id to picture uri; equality compares the map contents.
 */
data class RoomPicture(val map:MutableMap<String,String>)
