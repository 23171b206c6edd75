/*
 * Describes a defense (arm/disarm) device from its state map. The war_time value is captured once
 * at construction, while both descriptions reread device.cmd on every call. A state string of "00"
 * means disarmed and "01" means armed; only the trigger description also accepts "all", meaning
 * both.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class DefenseMode(val device: LocalDevInfo) : CommonMode() {
    var warTime: String

    init {
        warTime = warTime(device.cmd)
    }

    companion object {
        const val OPEN = "01"
        const val CLOSE = "00"
        const  val KEY_WAR_TIME = "war_time"
        const val TRIGGER_ALL ="all"
        const val REVERSAL = "reverse"

        /**
         * Compares the whole state string with OPEN, so any other code, or a null map, counts as
         * not open.
         */
        fun isOpen(map: HashMap<String, Any>?): Boolean {
            if (map != null){
                return map.stateMap2stateStr() == OPEN
            }
            return false
        }

        /**
         * Returns the war_time entry as text, or an empty string when the map or the entry is
         * null.
         */
        fun warTime(map: HashMap<String, Any>?): String {
            if (map != null){
                val value = map[KEY_WAR_TIME]
                value?.let {
                    return value.toString()
                }
            }
            return ""
        }
    }

    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            // A null state string and any unlisted code both produce the unknown label.
            val state = device.cmd.stateMap2stateStr()
            if (state != null) {
                return when (state) {
                    CLOSE ->
                        "撤防"
                    DefenseMode.OPEN ->
                        "布防"
                    else ->
                        "未知"
                }
            } else {
                return "未知"
            }

        }

    }

    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            // Unlike onDescribe above, this also recognises TRIGGER_ALL, meaning the trigger fires
            // on both arming and disarming.
            when (device.cmd.stateMap2stateStr()) {
                CLOSE ->
                    return "撤防时触发"
                OPEN->
                    return "布防时触发"
                TRIGGER_ALL->
                    return "布防和撤防时触发"
                else ->
                    return "未知"
            }
        }
    }






    override fun getDefaultCmd(): HashMap<String, Any> {
        return getDefaultMap(ONOFFMode.cmd(false))
    }

}
