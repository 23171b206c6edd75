/*
 * Reads a smart lock's 10-character dev_state into a request flag, a battery level and a result
 * type, and builds the open-lock command and trigger state maps. The constructor parses device.cmd
 * through setData, and the description is always "开锁".
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe

class LockMode(val device: LocalDevInfo) : CommonMode() {

    companion object {
        const val REQUEST_LOCK = "0303"
        const val OPEN_CMD = "0200"
        const val RESULT_APP_TYPE = "05"

        fun openLock(): HashMap<String, Any> {
            return cmd2map(OPEN_CMD)
        }

        //触发指令
        fun trigger(triggerCmdStr: String): HashMap<String, Any> {
            return state2map(triggerCmdStr)
        }
    }

    /**
     * These defaults stay in place when dev_state is missing or is not exactly 10 characters long.
     */
    var isRequest = false
    var power = -1
    var resultType = ""//哪个app发来的开锁指令

    init {
        setData(device.cmd)
    }

    override var deviceDescribe: DeviceDescribe? = object : DeviceDescribe {
        override fun onDescribe(): String {
            return "开锁"
        }
    }

    //dev_state 共10位: 0-4 请求类型, 4-6 电量(十六进制), 6-8 结果类型
    fun setData(devState: HashMap<String, Any>?) {
        devState?.run {
            if (get("dev_state") != null) {
                val devState = get("dev_state").toString()
                // Only the first 8 characters are read and the last two are ignored. For example
                // "0303640500" gives isRequest true, power 0x64 = 100 and resultType "05"; a
                // non-hex power field throws.
                if (devState.length == 10) {
                    isRequest = devState.substring(0, 4) == REQUEST_LOCK
                    power = devState.substring(4, 6).toInt(16)
                    resultType = devState.substring(6, 8)
                }
            }
        }
    }

    override fun getDefaultCmd(): HashMap<String, Any>? {
        return hashMapOf<String, Any>()
    }
}
