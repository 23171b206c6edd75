/*
 * Requests wifi device states and returns the parsed replies. Each method first gets the reply
 * stream from reply(), then sends the request right away, with RxSafeObserver taking the send
 * result. It then maps the raw reply string through Json.parse. getWifiOneDevStatus hands off to
 * WifiDevOneStatus, which has its own route.
 */
package com.belnovio.smarthome.wifisocket.wifidevstate

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object WifiDevStatusApi : WifiSocketApi() {

    override val api = "getDevState_wifi"


    fun getWifiDevStateList(): Observable<HashMap<String, Any>> {
        // The request is sent when this method is called, not on subscribe; its reply is
        // listened for just before, and kept until the subscription.
        val reply = reply()
        // The request body is an empty Object.
        Object().send().subscribe(RxSafeObserver())
        return reply.map {
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            Json.parse<HashMap<String, Any>>(it, type)
        }.subscribeOn(Schedulers.io())
    }

    fun getWifiOneDevStatus(dev_id: String, dev_type: String): Observable<Any> =
        WifiDevOneStatus.send(dev_id, dev_type)


    /**
     * This uses the same route string as WifiDevStateResApi.
     */
    object WifiDevOneStatus : WifiSocketApi() {
        override val api = "devStateRes_wifi"
        fun send(dev_id: String, dev_type: String): Observable<Any> {
            val reply = reply()
            // The payload is a two-key map naming the device id and type.
            mapOf("dev_id" to dev_id, "dev_type" to dev_type).send()
                .subscribe(RxSafeObserver())
            return reply.map {
                // Parsing into Any leaves the result's shape to the JSON content rather than a
                // fixed bean.
                val type = object : TypeToken<Any>() {}.type
                Json.parse<Any>(it, type)
            }.subscribeOn(Schedulers.io())
        }

    }

}
