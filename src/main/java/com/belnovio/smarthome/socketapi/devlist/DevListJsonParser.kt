/*
 * Parses JSON text into a DevListResult via Json.parse.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.DevListResult

object DevListJsonParser : (String) -> Any? {
    override fun invoke(data: String): Any? {

        // The anonymous TypeToken subclass hands Json.parse the full declared type.
        val type = object : TypeToken<DevListResult>() {}.type
        return Json.parse(data, type)

    }
}
