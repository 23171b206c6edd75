/*
 * Sends timer commands for one Wi-Fi socket device and returns each reply parsed from JSON. The
 * outer object runs the list query itself. Add, edit and delete go through nested objects, each a
 * WifiSocketApi with its own api name, and the outer methods only forward to them. Every call
 * builds a body, takes the reply stream, fires send() with an RxSafeObserver and maps the reply
 * text on the IO scheduler.
 */
package com.belnovio.smarthome.socketapi.wifi

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.bean.wifi.WiFiDeleteInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * This object sends wifi_get_dev_time. Each other timer command has its own nested object because
 * api gives one name per instance.
 */
object WiFiSocketApi : WifiSocketApi() {

    override val api: String = "wifi_get_dev_time"

    fun getWiFiSocketList(devId: String): Observable<WiFiSocketTimingResult> {
        val body = mutableMapOf<String, String>().apply {
            put("dev_id", devId)
        }
        // reply() is taken before send(), and the send result is only subscribed with
        // RxSafeObserver, so the caller sees just the parsed reply.
        val reply = reply()
        send(body).subscribe(RxSafeObserver())
        return reply.map {
            Json.parse<WiFiSocketTimingResult>(it, object : TypeToken<WiFiSocketTimingResult>() {}.type)
        }.subscribeOn(Schedulers.io())
    }

    // 添加定时开关
    object WiFiAddTimeSocketApi : WifiSocketApi() {

        override val api: String = "wifi_add_dev_time"

        fun addWiFiTime(devId: String, tsCmd: String, type: String): Observable<Any> {
            val body = mutableMapOf<String, String>().apply {
                put("dev_id", devId)
                put("ts", tsCmd)
                put("tp", type)
            }
            val reply = reply()
            send(body).subscribe(RxSafeObserver())
            return reply.map {
                // The reply is parsed as Any, so callers get no typed result.
                Json.parse<Any>(it, object : TypeToken<Any>() {}.type)
            }.subscribeOn(Schedulers.io())
        }
    }

    fun addWiFiTiming(devId: String, tsCmd: String, type: String): Observable<Any> {
        return WiFiAddTimeSocketApi.addWiFiTime(devId, tsCmd, type)
    }


    // 编辑定时开关
    object WiFiEditSocketApi : WifiSocketApi() {

        override val api: String = "wifi_edit_dev_time"

        /**
         * Every field, en included, is sent as a String under the short keys shown.
         */
        fun editWiFiTime(tId: String, ts: String, en: String, devId: String, type: String): Observable<Any> {
            val body = mutableMapOf<String, String>().apply {
                put("tid", tId)
                put("ts", ts)
                put("en", en)
                put("dev_id", devId)
                put("tp", type)
            }
            val reply = reply()
            send(body).subscribe(RxSafeObserver())
            return reply.map {
                Json.parse<Any>(it, object : TypeToken<Any>() {}.type)
            }.subscribeOn(Schedulers.io())
        }
    }

    fun editWiFiTime(tId: String, ts: String, en: String, devId: String, type: String): Observable<Any> {
        return WiFiEditSocketApi.editWiFiTime(tId, ts, en, devId, type)
    }

    // 删除定时开关
    object WiFiDeleteSocketApi : WifiSocketApi() {

        override val api: String = "wifi_del_dev_time"

        /**
         * Unlike add and edit, the body is a WiFiDeleteInfo object rather than a map, so several
         * timer ids go in one request as a list.
         */
        fun deleteWiFiTime(tIds: ArrayList<String>, devId: String): Observable<Any> {
            val mWiFiDeleteInfo = WiFiDeleteInfo().apply {
                dev_id = devId
                tids = tIds
            }
            val reply = reply()
            send(mWiFiDeleteInfo).subscribe(RxSafeObserver())
            return reply.map {
                Json.parse<Any>(it, object : TypeToken<Any>() {}.type)
            }.subscribeOn(Schedulers.io())
        }
    }

    /**
     * Forwards to the nested object, whose api is wifi_del_dev_time rather than wifi_get_dev_time.
     */
    fun deleteWiFiTime(tIds: ArrayList<String>, devId: String): Observable<Any> {
        return WiFiDeleteSocketApi.deleteWiFiTime(tIds, devId)
    }
}
