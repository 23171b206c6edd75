/*
 * Parses a reply string into an OtaCmdResult through Json.parse; each call builds a fresh type
 * token.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.OtaCmdResult

object DevListApiDeviceUpdateOtaApiDeviceUpdateOtaFetch : Function1<String, OtaCmdResult> by { Json.parse<OtaCmdResult>(it, DevListApiDeviceUpdateOtaApiDeviceUpdateOtaFetchType().type) }
