package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object WifiJoinGroupParser : Function1<String, Any?> {
    override fun invoke(p1: String): Any? {
        // The result is untyped; callers must cast it or ignore it.
        return Json.parse<Any>(p1, WifiJoinGroupType().type)
    }
}
