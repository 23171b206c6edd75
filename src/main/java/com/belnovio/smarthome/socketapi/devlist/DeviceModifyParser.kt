/*
 * Parses a socket reply string with Json.parse using DeviceModifyParserType's list Type, returned
 * as Any.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DeviceModifyParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = DeviceModifyParserType().type
        return Json.parse<Any>(data,type)
    }
}
