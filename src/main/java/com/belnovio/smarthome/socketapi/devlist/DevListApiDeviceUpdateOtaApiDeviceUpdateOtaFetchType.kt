/*
 * Gson TypeToken for OtaCmdResult, passed to Json.parse by the OTA update parser.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.device.OtaCmdResult

class DevListApiDeviceUpdateOtaApiDeviceUpdateOtaFetchType : TypeToken<OtaCmdResult>()
