/*
 * Holds the device id returned when adding a scanned device.
 */
package com.belnovio.smarthome.wifisocket.bean

data class ScanAddResult(val dev_id: String)
