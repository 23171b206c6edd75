/*
 * Parses a JSON string with Json.parse against SuperWifiTypeToken's type.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object SuperWifiJsonParser: (String) -> Any? {
    override fun invoke(s: String): Any? {
        return Json.parse(s, SuperWifiTypeToken().type)
    }
}
