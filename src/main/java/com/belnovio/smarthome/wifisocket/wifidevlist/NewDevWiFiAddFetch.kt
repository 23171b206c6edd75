/*
 * Parses a response string into an AddWiFiResult through the shared Json helper, using
 * NewDevWiFiAddFetchType.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object NewDevWiFiAddFetch : (String) -> Any {
    override fun invoke(data: String): Any {
        return Json.parse(data, NewDevWiFiAddFetchType().type)
    }
}
