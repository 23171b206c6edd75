/*
 * Gson TypeToken subclass capturing ShareResult as the target parse type.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.gateway.ShareResult

class WifiDeviceShareCodeType : TypeToken<ShareResult>()
