/*
 * Singleton function turning a JSON string into a ShareResult through Json.parse and the
 * WifiDeviceShareCodeType token.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.gateway.ShareResult

object WifiDeviceShareCodeParser : Function1<String, ShareResult?> {
    override fun invoke(data: String): ShareResult? {
        return Json.parse<ShareResult>(data, WifiDeviceShareCodeType().type)
    }
}
