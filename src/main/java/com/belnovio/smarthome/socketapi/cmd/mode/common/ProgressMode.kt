/*
 * Models a device with an on/off state plus a percentage, encoded in the cmd map as a two-digit
 * hex value from 0 to 100 (OPEN "64" is 100). The companion converts between a Float fraction and
 * that hex string, recognises the relative steps "add" and "sub", and builds command, state and
 * trigger maps through the CommonMode helpers. isOpen and progress are read from device.cmd once,
 * at construction. deviceDescribe uses those cached fields, while devTriggerDescribe re-reads
 * device.cmd on every call.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import cn.talrarix.sourdough.etc.ALog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class ProgressMode(val device: LocalDevInfo) : CommonMode() {
    var isOpen: Boolean = isOpen(device?.cmd)
    val progress: Float = progerss(device?.cmd)

    override fun getDefaultCmd(): HashMap<String, Any> {
        return getDefaultMap(cmd(false, 0f))
    }

    companion object {
        const val OPEN = "64"
        const val CLOSE = "00"
        const val TRIGGER_ALL = "all"
        /**
         * Returns "add" or "sub" only when the state holds one of those relative steps, and an
         * empty string otherwise, so callers test for emptiness rather than for null.
         */
        fun isAddStr(stateMap: HashMap<String, Any>?): String {
            val stateStr = stateMap2stateStr(stateMap)
            return if (stateStr == "add" || stateStr == "sub") {
                stateStr
            } else {
                ""
            }
        }

        /**
         * Any state other than "00" counts as open, including "add", "sub" and "all". A null map
         * counts as closed.
         */
        fun isOpen(map: HashMap<String, Any>?): Boolean {
            return map?.let {
                return stateMap2stateStr(map) != CLOSE
            } ?: return false
        }

        /**
         * Parses the hex state as a percentage and returns a fraction rounded to two decimals. For
         * example, "32" is 50, 50/100*100 rounds to 50, and 50/100 gives 0.5. An empty map, a null
         * string, or "add"/"sub" gives 0.
         */
        fun progerss(map: HashMap<String, Any>?): Float {
            return map?.let {
                if(map.size!=0){
                    val stateStr = stateMap2stateStr(map)
                    try {
                        if (stateStr != null && stateStr != "add" && stateStr != "sub") {
                            val value = stateStr.toInt(16).toFloat()
                            Math.round(value / 100f * 100f) / 100f
                        } else {
                            0f
                        }
                    }catch (e: RuntimeException){
                        0f
                    }
                }else
                    0f
            } ?: return 0f
        }

        /**
         * Converts a fraction to a two-digit lowercase hex percentage: 0.5 becomes 50 and then
         * "32", and 1.0 becomes "64". Closed, or open with progress 0, both give "00". A key of
         * "cmd" selects a command map and any other key selects a state map.
         */
        fun cmd(
            isOpen: Boolean,
            process: Float,
            key: String = "cmd"
        ): HashMap<String, Any> {
            var rt = "00"
            if (isOpen) {
                val i = (process * 100).toInt()
                val progresss = String.format("%02x", i)
                ALog.i("progresss===$progresss")
                if(process != 0f) {
                    rt = String.format("%02x", i)
                }
            }
            return if (key == "cmd") cmd2map(rt) else state2map(rt)
        }

        /**
         * Ignores progress and emits only the full-open value "64" or the closed value "00".
         */
        fun cmd2(isOpen: Boolean,  key: String = "cmd"): HashMap<String, Any> {
           ALog.i("isOpen===$isOpen")
            var rt =""
            if (isOpen) {
                rt = OPEN
            }else{
                rt = CLOSE
            }

            return if (key == "cmd") cmd2map(rt) else state2map(rt)
        }

        /**
         * The "dev_state" key serves only to select the state-map branch of cmd.
         */
        fun state(isOpen: Boolean, process: Float): HashMap<String, Any> {
            return cmd(isOpen, process, "dev_state")
        }

        /**
         * A non-empty relative step from isAddStr takes precedence over the absolute open flag and
         * progress.
         */
        fun sceneCmd(isOpen: Boolean, process: Float, isAddStr: String): HashMap<String, Any> {
            return if (isAddStr.length > 0) {
                cmd2map(isAddStr)
            } else {
                cmd(isOpen, process)
            }
        }

        fun trigger(triggerCmdStr: String): HashMap<String, Any> {
            return state2map(triggerCmdStr)
        }
    }

    /**
     * Relative steps are described as plus or minus 10%. Otherwise the text uses the cached isOpen
     * and progress fields, so a progress of 0.5 is shown as 50%.
     */
    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            val isAddStr = isAddStr(device!!.cmd)
            val rt: String = if (isAddStr.length > 0) {
                when (isAddStr) {
                    "add" -> {
                        "增加10%"
                    }
                    "sub" -> {
                        "减少10%"
                    }
                    else -> {
                        ""
                    }
                }
            } else {
                if (isOpen) {
                    "开 进度:${Math.round(progress * 100)}%"
                } else {
                    "关"
                }
            }
            return rt
        }
    }

    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            val stateStr = stateMap2stateStr(device!!.cmd)
            // A null state gives an empty description. Any value other than "all" is labelled as
            // opening or closing according to isOpen, so "add" also reads as triggering on open.
            return if(stateStr!=null){
              when (stateStr) {
                TRIGGER_ALL -> {
                    "开启和关闭时触发"
                }
                else -> {
                    if (isOpen(device!!.cmd)) "开启时触发" else "关闭时触发"
                }
            }
            }else {
                 ""
            }
        }
    }

}
