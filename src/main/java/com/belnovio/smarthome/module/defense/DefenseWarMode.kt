/*
 * Pairs a device id with two time strings. isNew reports whether newWarTime sorts lexically after
 * oldWarTime.
 */
package com.belnovio.smarthome.module.defense

class DefenseWarMode(val dev_id:String) {

    var newWarTime = "0"
    var oldWarTime = "0"
    private var isNew = false




    fun setNew(isNew: Boolean) {
        this.isNew = isNew
    }

    fun isNew(): Boolean {
        return newWarTime.compareTo(oldWarTime) > 0

    }
}
