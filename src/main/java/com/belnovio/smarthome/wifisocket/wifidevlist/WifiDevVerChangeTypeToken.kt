/*
 * Captures WifiDevVerChange as a Gson Type for use with Json.parse.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerChange

class WifiDevVerChangeTypeToken : TypeToken<WifiDevVerChange>() {}
