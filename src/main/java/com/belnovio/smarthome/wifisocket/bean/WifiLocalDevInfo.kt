/*
 * Serializable Wi-Fi device record pairing a command map with its listing entry.
 */
package com.belnovio.smarthome.wifisocket.bean

import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceMode
import com.belnovio.smarthome.wifisocket.cmd.WIFIONOFFMode

import java.io.Serializable
import java.util.HashMap

data class WifiLocalDevInfo(
    var cmd: HashMap<String, Any>?,
    var devListBean: WifiDevListResult.WifiDevListBean
) : Serializable {

    /**
     * Each read builds a new WIFIONOFFMode, so its isOpen reflects cmd at that moment.
     */
    val wifiDeviceMode: DeviceMode
        get() = WIFIONOFFMode(this)
}
