/*
 * Tracks a timing socket's on/off flag from the device's command map, set at construction and by
 * setData; only state "01" means on.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import com.belnovio.smarthome.bean.device.LocalDevInfo

class TimingSocketMode (val device: LocalDevInfo) {

    var isOpen = false

    init {
        device.cmd?.let {
            setData(it)
        }
    }

    fun setData(cmd: HashMap<String, Any>) {
        isOpen = if (cmd[STATE_KEY] != null) cmd[STATE_KEY] == "01" else false
    }

    companion object {

        const val STATE_KEY = "dev_state"
    }
}
