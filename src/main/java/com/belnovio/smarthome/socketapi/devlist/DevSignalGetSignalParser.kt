/*
 * Parses a socket reply string with Json.parse using DevSignalGetSignalParserType's list Type,
 * returned as Any.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DevSignalGetSignalParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = DevSignalGetSignalParserType().type
        return Json.parse<Any>(data, type)
    }
}
