/*
 * Supplies the WifiLightStateResult Type that WifiLightStateOnlyFetch passes to Json.parse.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiLightStateResult

class WifiLightStateTypeToken : TypeToken<WifiLightStateResult>() {}
