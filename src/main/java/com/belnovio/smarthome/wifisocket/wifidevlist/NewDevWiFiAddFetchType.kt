/*
 * Captures AddWiFiResult as the Gson target type that NewDevWiFiAddFetch parses into.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.AddWiFiResult

class NewDevWiFiAddFetchType : TypeToken<AddWiFiResult>()
