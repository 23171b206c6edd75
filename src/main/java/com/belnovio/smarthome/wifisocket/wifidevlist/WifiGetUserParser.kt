package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult

object WifiGetUserParser : Function1<String, WifiUserListResult?> {
    override fun invoke(p1: String): WifiUserListResult? {
        // A new token is built per call; the result is nullable.
        return Json.parse<WifiUserListResult>(p1, WifiGetUserType().type)
    }
}
