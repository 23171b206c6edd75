/*
 * Turns a socket reply string into an untyped object by passing DeleteBindDeleteParserType's Type
 * to Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DeleteBindDeleteParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = DeleteBindDeleteParserType().type
        return Json.parse<Any>(data, type)
    }
}
