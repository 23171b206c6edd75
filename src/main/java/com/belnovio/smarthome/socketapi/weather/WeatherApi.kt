/*
 * Asks for a city's weather through the socket base class: the city is wrapped in a WeatherRequest
 * and sent by this object, whose api is getWeather, and the reply text comes back parsed as a
 * WeatherResult.
 */
package com.belnovio.smarthome.socketapi.weather

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.weather.WeatherRequest
import com.belnovio.smarthome.bean.weather.WeatherResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object WeatherApi : SocketApi() {

    fun getWeather(city: String): Observable<WeatherResult> {
        val request = WeatherRequest(city = city)
        // The reply stream is taken before send() runs.
        val reply = reply()
        send(request).subscribe(RxSafeObserver())

        return reply.map {
            Json.parse<WeatherResult>(it, object : TypeToken<WeatherResult>() {}.type)
        }.subscribeOn(Schedulers.io())
    }

    private fun string2Unicode(string: String): String {
        val buffer = StringBuffer()
        for (element in string) {
            buffer.append("\\u" + Integer.toHexString(element.code))
        }
        return buffer.toString()
    }

    override val api: String = "getWeather"
}
