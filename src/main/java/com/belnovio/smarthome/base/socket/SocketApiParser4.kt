package com.belnovio.smarthome.base.socket

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json

object SocketApiParser4 : (String) -> Any? {

    override fun invoke(it: String): Any? {
        // The anonymous subclass captures Any as a runtime Type, so no bean class is bound.
        val type = object : TypeToken<Any>() {}.type
        return Json.parse(it, type)
    }
}
