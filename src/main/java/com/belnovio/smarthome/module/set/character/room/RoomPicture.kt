package com.belnovio.smarthome.module.set.character.room

/**
 * Wraps a read-only string map; equality compares the map contents.
 */
data class RoomPicture(val map:Map<String,String>)
