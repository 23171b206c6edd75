/*
 * Gson TypeToken subclass whose type property yields ScanAddResult for Json.parse.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.ScanAddResult

class WifiDeviceScanAddType : TypeToken<ScanAddResult>()
