/*
 * Captures the generic ArrayList<WifiDevModifyInfo> type at runtime for JSON parsing.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDevModifyInfo

class WifiDeviceModifyType : TypeToken<ArrayList<WifiDevModifyInfo>>()
