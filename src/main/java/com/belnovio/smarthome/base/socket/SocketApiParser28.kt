package com.belnovio.smarthome.base.socket

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json

object SocketApiParser28: (String) -> Any? {
    /**
     * Parses JSON text into an untyped value; no shape is enforced.
     */
    override operator fun invoke(value: String): Any? = Json.parse(value, object : TypeToken<Any?>() {}.type)
}
