/*
 * Gson TypeToken subclass capturing a single WifiDevModifyInfo as the parse target.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDevModifyInfo

class WifiEditDeviceType : TypeToken<WifiDevModifyInfo>()
