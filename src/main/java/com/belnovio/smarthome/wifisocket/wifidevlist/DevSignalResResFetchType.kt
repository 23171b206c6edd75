/*
 * Captures DevSignalResResult as the Gson target type for non-empty socket replies.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.DevSignalResResult

class DevSignalResResFetchType : TypeToken<DevSignalResResult>()
