/*
 * Parses a reply string into an AddWiFiResult through Json.parse with its Gson type token.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.AddWiFiResult

object DevListApiNewDevWiFiAddFetch : Function1<String, AddWiFiResult> by { Json.parse<AddWiFiResult>(it, DevListApiNewDevWiFiAddFetchType().type) }
