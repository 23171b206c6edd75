/*
 * Weather fields, all strings defaulting to empty, including zwx and pm25.
 */
package com.belnovio.smarthome.bean.weather

/**
 * 天气
 */
class WeatherResult {
    var weather: String = ""
    var zwx: String = ""
    var temperature: String = ""
    var pm25: String = ""
}
