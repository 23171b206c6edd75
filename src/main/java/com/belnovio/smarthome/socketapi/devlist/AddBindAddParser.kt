/*
 * Turns a socket reply string into an untyped object by passing it and AddBindAddParserType's Type
 * to Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object AddBindAddParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = AddBindAddParserType().type
        return Json.parse<Any>(data, type)
    }
}
