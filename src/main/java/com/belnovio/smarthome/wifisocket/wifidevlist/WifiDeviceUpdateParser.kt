/*
 * Parses a JSON string against a plain Any type, asking for no specific bean shape.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object WifiDeviceUpdateParser : Function1<String, Any?> {
    override fun invoke(data: String): Any? {
        return Json.parse<Any>(data, WifiDeviceUpdateType().type)
    }
}
