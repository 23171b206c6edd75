/*
 * Parses a reply string into an OtaListResult through Json.parse, using the Gson type token from
 * the companion class.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.OtaListResult

object DevListApiDeviceOtaListApiGetOtaListFetch : Function1<String, OtaListResult> by { Json.parse<OtaListResult>(it, DevListApiDeviceOtaListApiGetOtaListFetchType().type) }
