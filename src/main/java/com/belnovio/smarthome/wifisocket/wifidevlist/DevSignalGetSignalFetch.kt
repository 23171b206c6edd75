/*
 * Parses a response string into an ArrayList of DevSignalInfo through the shared Json helper.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object DevSignalGetSignalFetch : (String) -> Any {
    override fun invoke(data: String): Any {
        return Json.parse(data, DevSignalGetSignalFetchType().type)
    }
}
