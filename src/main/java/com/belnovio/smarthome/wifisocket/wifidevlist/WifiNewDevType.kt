package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.NewMacResult

/**
 * This subclass gives the parser NewMacResult as a runtime Type.
 */
class WifiNewDevType : TypeToken<NewMacResult>()
