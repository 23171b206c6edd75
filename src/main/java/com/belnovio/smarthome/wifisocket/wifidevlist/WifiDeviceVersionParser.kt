/*
 * Singleton function that parses a JSON string into WifiDevVerResult, taking the target type from
 * a new WifiDeviceVersionType on each call.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerResult

object WifiDeviceVersionParser : Function1<String, WifiDevVerResult?> {
    override fun invoke(data: String): WifiDevVerResult? {
        return Json.parse<WifiDevVerResult>(data, WifiDeviceVersionType().type)
    }
}
