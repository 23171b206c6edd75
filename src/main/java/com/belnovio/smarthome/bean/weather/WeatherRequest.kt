package com.belnovio.smarthome.bean.weather

/**
 * 天气数据请求JavaBean

 */
data class WeatherRequest(val city: String)
