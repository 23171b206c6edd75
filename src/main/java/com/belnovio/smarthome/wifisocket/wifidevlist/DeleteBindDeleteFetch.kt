/*
 * Parses a response string as untyped Any through the shared Json helper, using
 * DeleteBindDeleteFetchType.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object DeleteBindDeleteFetch : (String) -> Any {
    override fun invoke(data: String): Any {
        return Json.parse(data, DeleteBindDeleteFetchType().type)
    }
}
