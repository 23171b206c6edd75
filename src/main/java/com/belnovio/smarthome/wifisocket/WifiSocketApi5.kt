package com.belnovio.smarthome.wifisocket

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json

object WifiSocketApi5 : (String) -> Any? {
    /**
     * Parses without a concrete target type, so callers must cast the result.
     */
    override fun invoke(it: String): Any? {
        return Json.parse<Any?>(it, object : TypeToken<Any?>() {}.type)
    }
}
