/*
 * Turns a raw response string into a WifiDevListResult by giving Json.parse a Gson Type taken from
 * an anonymous TypeToken subclass.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiDevListResult

object WifiDevListFetchParser : (String) -> Any? {

    override fun invoke(it: String): Any? {
        val type = object : TypeToken<WifiDevListResult>() {}.getType()
        return Json.parse<Any>(it, type)
    }
}
