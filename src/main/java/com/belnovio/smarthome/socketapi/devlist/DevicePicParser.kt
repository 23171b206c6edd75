/*
 * Parses a socket reply string with Json.parse into the string list Type from DevicePicParserType.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object DevicePicParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = DevicePicParserType().type
        return Json.parse<Any>(data,type)
    }
}
