/*
 * Parses a JSON string into an ArrayList of WifiDevModifyInfo, passing the list type captured by
 * WifiDeviceModifyType so elements keep their type.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiDevModifyInfo

object WifiDeviceModifyParser : Function1<String, ArrayList<WifiDevModifyInfo>?> {
    override fun invoke(data: String): ArrayList<WifiDevModifyInfo>? {
        return Json.parse<ArrayList<WifiDevModifyInfo>>(data, WifiDeviceModifyType().type)
    }
}
