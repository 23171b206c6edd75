/*
 * Turns a socket reply string into an untyped object by passing DeviceDeleteParserType's Type to
 * Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DeviceDeleteParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = DeviceDeleteParserType().type
        return Json.parse<Any>(data, type)
    }
}
