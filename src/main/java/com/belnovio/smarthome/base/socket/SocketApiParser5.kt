package com.belnovio.smarthome.base.socket

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json

object SocketApiParser5 : (String) -> Any? {

    override fun invoke(it: String): Any? {
        // Target type is Any, so the result's shape follows the incoming JSON.
        val type = object : TypeToken<Any>() {}.type
        return Json.parse(it, type)
    }
}
