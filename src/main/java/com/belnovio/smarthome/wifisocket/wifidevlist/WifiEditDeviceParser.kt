/*
 * Parses a JSON string into a single WifiDevModifyInfo, unlike WifiDeviceModifyParser, which
 * expects a list of them.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiDevModifyInfo

object WifiEditDeviceParser : Function1<String, WifiDevModifyInfo?> {
    override fun invoke(data: String): WifiDevModifyInfo? {
        return Json.parse<WifiDevModifyInfo>(data, WifiEditDeviceType().type)
    }
}
