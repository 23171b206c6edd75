/*
 * Parses a response string as untyped JSON through the shared Json helper.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object AddBindAddFetch : (String) -> Any {
    override fun invoke(data: String): Any {
        return Json.parse(data, AddBindAddFetchType().type)
    }
}
