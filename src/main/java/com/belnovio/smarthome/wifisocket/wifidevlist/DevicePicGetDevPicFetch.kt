/*
 * Parses a response string into an ArrayList of String through the shared Json helper.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.base.Json

object DevicePicGetDevPicFetch : (String) -> Any {
    override fun invoke(data: String): Any {
        return Json.parse(data, DevicePicGetDevPicFetchType().type)
    }
}
