/*
 * Pairs a device id with its light status string.
 */
package com.belnovio.smarthome.wifisocket.bean

data class WifiLightStateResult(val dev_id: String, val status: String)
