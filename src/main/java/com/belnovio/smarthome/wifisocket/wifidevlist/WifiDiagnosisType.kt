/*
 * Gson TypeToken subclass that captures WifiDiagnosisInfo as the parse target.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDiagnosisInfo

class WifiDiagnosisType : TypeToken<WifiDiagnosisInfo>()
