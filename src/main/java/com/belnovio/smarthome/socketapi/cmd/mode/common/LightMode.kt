/*
 * Turns a light's command map into an on/off flag, a 0–1 brightness and Chinese description text,
 * and builds command or state maps from a brightness fraction or an "add"/"sub" step. The
 * constructor reads isOpen and progress from device.cmd once. onDescribe and the trigger
 * description use these helpers on the same map, and the companion helpers all end in cmd2map or
 * state2map.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DevTriggerDescribe
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

/**
 * Description:灯的开关状态cmd命令
 */
class LightMode(val device: LocalDevInfo) : CommonMode(), DeviceDescribe {
    /**
     * Read once at construction; it is not refreshed if device.cmd changes later.
     */
    var isOpen = isOpen(device.cmd)//开关状态
    var progress = progerss(device.cmd)//亮度

    override var deviceDescribe: DeviceDescribe? = this
    override fun onDescribe(): String {
        val open = if (isOpen) "开" else "关"
        // For example progress 0.5 gives "亮度50%"; when off the text is empty, so the result is "关
        // " with a trailing space.
        val progress = if (isOpen) "亮度${Math.round(this.progress * 100)}%" else ""
        // A non-empty result from RGBwMode.isAddOrSub overrides the on/off text: "add" gives
        // "增加10%" and any other non-empty value gives "减少10%".
        if (RGBwMode.isAddOrSub(device.cmd).isNotEmpty()) {
            return if (RGBwMode.isAddOrSub(device.cmd) == "add") "增加10%" else "减少10%"
        }
        return "$open $progress"
    }

    override var devTriggerDescribe: DevTriggerDescribe? = object : DevTriggerDescribe {
        override fun onDescribe(): String {
            // A null state string gives an empty description; "all" means both edges, otherwise
            // the on/off state picks the edge.
            return stateMap2stateStr(device.cmd)?.run {
                if (this == TRIGGER_ALL)
                    "开启和关闭时触发"
                else
                    if (isOpen(device.cmd)) "开启时触发" else "关闭时触发"
            } ?: ""
        }
    }

    companion object {

        /**
         * "ff" is 255 in hex, the top of the scale that progerss divides by.
         */
        const val OPEN = "ff"
        const val CLOSE = "00"

        const val TRIGGER_ALL = "all"//开关修改时触发

        /**
         * A null map gives false; for a non-null map any state string other than CLOSE counts as
         * open, so "80" is on.
         */
        fun isOpen(map: HashMap<String, Any>?): Boolean {
            map?.let {
                return stateMap2stateStr(map) != CLOSE
            }
            return false
        }

        //获取当前进度 0-1
        fun progerss(map: HashMap<String, Any>?): Float {
            var progress = 0F
            // A null or empty map, an "add"/"sub" step or a string not two characters long all
            // give 0.
            if (map == null || map.size == 0) {
                return progress
            }
            stateMap2stateStr(map)?.let {
                if (it == "add" || it == "sub") {
                    return progress
                } else if (it.length == 2) {
                    // A two-character string that is not hex makes toInt(16) throw
                    // NumberFormatException.
                    val iLight = it.toInt(16)
                    //保留两位小数
                    progress = Math.round(iLight / 255f * 100) / 100f
                }
            }
            return progress
        }

        //亮度转换为指令,key--value状态名 cmd
        //dev_state 开关灯状态
        //cmd 设置新的状态,process ：将要设置的进度
        fun cmd(process: Float, key: String = "cmd"): HashMap<String, Any> {
            //转换为两位十六进制
            val proDex = "%02x".format((process * 255).toInt())
            // Key "cmd" builds a command map and any other key builds a state map; for example 0.5
            // × 255 = 127.5 truncates to 127, which is "7f".
            return when (key) {
                "cmd" -> cmd2map(proDex)
                else -> state2map(proDex)
            }
        }

        //执行加减的指令
        //key： cmd-设置命令，dev_state-设置状态
        fun cmd(cmd: String, key: String = "cmd"): HashMap<String, Any> {
            return when (key) {
                "cmd" -> cmd2map(cmd)
                else -> state2map(cmd)
            }
        }

        //亮度转换为指令,key--value状态名
        //dev_state 开关灯状态
        fun state(process: Float): HashMap<String, Any> {
            return cmd(process, "dev_state")
        }

        //场景指令
        fun sceneCmd(process: Float, isAddStr: String): HashMap<String, Any> {
            // A non-empty isAddStr such as "add" is sent as the command and process is ignored.
            return when (isAddStr.isNotEmpty()) {
                true -> cmd2map(isAddStr)
                false -> cmd(process)
            }

        }

        //触发指令
        fun trigger(triggerCmdStr: String): HashMap<String, Any> {
            return state2map(triggerCmdStr)
        }
    }

    override fun getDefaultCmd(): HashMap<String, Any>? {
        // Brightness 0 encodes as "00", the same value as CLOSE.
        return getDefaultMap(LightMode.cmd(0f))
    }
}
