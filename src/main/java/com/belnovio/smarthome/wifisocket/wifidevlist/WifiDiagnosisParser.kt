/*
 * Singleton function that parses a JSON string into WifiDiagnosisInfo, taking the target type from
 * a new WifiDiagnosisType on each call.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.wifisocket.bean.WifiDiagnosisInfo

object WifiDiagnosisParser : Function1<String, WifiDiagnosisInfo?> {
    override fun invoke(data: String): WifiDiagnosisInfo? {
        return Json.parse<WifiDiagnosisInfo>(data, WifiDiagnosisType().type)
    }
}
