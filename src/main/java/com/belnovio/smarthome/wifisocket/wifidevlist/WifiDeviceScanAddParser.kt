/*
 * Singleton (String) -> ScanAddResult? function that parses the JSON string with the type captured
 * by WifiDeviceScanAddType.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.ScanAddResult

object WifiDeviceScanAddParser : Function1<String, ScanAddResult?> {
    override fun invoke(data: String): ScanAddResult? {
        return Json.parse<ScanAddResult>(data, WifiDeviceScanAddType().type)
    }
}
