/*
 * Singleton function that parses a JSON string into WifiUserListResult, taking the target type
 * from a new WifiGetUserType on each call.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiUserListResult

object WifiGetUserParser : Function1<String, WifiUserListResult?> {
    override fun invoke(data: String): WifiUserListResult? {
        return Json.parse<WifiUserListResult>(data, WifiGetUserType().type)
    }
}
