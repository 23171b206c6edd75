/*
 * Parses a socket reply string with Json.parse into the bound-device list Type from
 * BindDevListGetListParserType.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json

object BindDevListGetListParser : (String) -> Any? {
    override fun invoke(data: String): Any? {
        val type = BindDevListGetListParserType().type
        return Json.parse<Any>(data, type)
    }

}
