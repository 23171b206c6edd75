/*
 * Holds Wi-Fi diagnosis readings: signal, network name and working voltage.
 */
package com.belnovio.smarthome.wifisocket.bean

data class WifiDiagnosisResult(val signal: Double, val ssid: String, val work_v: Double)
