/*
 * Turns a socket reply string into an untyped object using EditBindParserType's Type and
 * Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object EditBindParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = EditBindParserType().type
        return Json.parse<Any>(data, type)
    }
}
