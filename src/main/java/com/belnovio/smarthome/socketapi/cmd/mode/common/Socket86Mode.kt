/*
 * Keeps a socket's on/off state and its power and usage readings. They are set from the device's
 * command map at construction and again by each setData call, with readings taken from JSON under
 * the status key and kept as strings.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.LocalDevInfo

class Socket86Mode(val device: LocalDevInfo) {

    var isOpen = false
    var powerW = "0"
    var dayData = "0"
    var monthData = "0"
    var all = "0"
    var day = "2019-06-06"

    init {
        device.cmd?.let {
            setData(it)
        }
    }

    fun setData(cmd: HashMap<String, Any>) {
        // Only the exact value "01" means on; a missing key or any other value means off.
        isOpen = if (cmd[STATE_KEY] != null) cmd[STATE_KEY] == "01" else false

        cmd[JSON_KEY]?.run {
            // Example: if other has 32 chars with 000a at 16..20 and 01f4 at 20..24, power becomes
            // 10 + 500/1000 = "10.5"; any other length gives "0".
            val bean: Socket86Bean = Json.parse(this.toString())
            // Power is encoded as hex: integer part at 16..20, thousandths at 20..24
            powerW = if (bean.other.length == 32) {
                (bean.other.substring(16, 20).toInt(16) + bean.other.substring(20, 24)
                    .toInt(16) / 1000.0).toString()
            } else {
                "0"
            }

            dayData = bean.day_data
            monthData = bean.month_data
            all = bean.all
            day = bean.day
        }
    }

    companion object {

        const val STATE_KEY = "dev_state"

        const val JSON_KEY = "status_json"
    }

    data class Socket86Bean(val other: String,
                            val day_data: String,
                            val month_data: String,
                            val all: String,
                            val day: String)
}
