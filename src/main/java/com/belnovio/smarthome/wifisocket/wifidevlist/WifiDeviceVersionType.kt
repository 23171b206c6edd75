/*
 * Gson TypeToken subclass that captures WifiDevVerResult as the parse target.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerResult

class WifiDeviceVersionType : TypeToken<WifiDevVerResult>()
