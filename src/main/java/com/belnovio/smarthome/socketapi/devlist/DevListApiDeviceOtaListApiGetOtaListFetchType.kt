/*
 * Gson TypeToken that captures OtaListResult so Json.parse gets the full type.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.OtaListResult

class DevListApiDeviceOtaListApiGetOtaListFetchType : TypeToken<OtaListResult>()
