/*
 * Requests device state over the socket on two routes: getDevState for the whole list, and the
 * nested DevOneStatus on dev_get_one_status for a single device. Each call sends its request at
 * once, then returns an Observable built from fetchObservableEmitter for the same route. That
 * Observable parses the raw reply string with Json on an io thread.
 */
package com.belnovio.smarthome.socketapi.cmd

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DevStatusApi : SocketApi() {

    override val api: String = "getDevState"

    object DevOneStatus : SocketApi() {
        override val api: String = "dev_get_one_status"

        fun send(dev_id: String, dev_type: String): Observable<Any> {
            // The request goes out when this method is called, before anyone subscribes to the
            // returned Observable.
            send(mapOf("dev_id" to dev_id, "dev_type" to dev_type))
                .subscribe(RxSafeObserver())
            return Observable.create<String>(fetchObservableEmitter(this))
                .map {
                    val type = object : TypeToken<Any>() {}.type
                    Json.parse<Any>(it, type)
                }
                .subscribeOn(Schedulers.io())
        }
    }

    fun getDevStateList(): Observable<HashMap<String, Any>> {
        HashMap<String, Any>().javaClass
        // A bare Any() is the payload, so no parameters are passed.
        send(Any()).subscribe(RxSafeObserver())
        return Observable.create<String>(fetchObservableEmitter(this))
            .map {
                val type = object : TypeToken<HashMap<String, Any>>() {}.type
                Json.parse<HashMap<String, Any>>(it, type)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Delegates to DevOneStatus, so replies are matched on dev_get_one_status rather than on
     * getDevState.
     */
    fun getOneDevStatus(dev_id: String, dev_type: String): Observable<Any> {

        return DevOneStatus.send(dev_id, dev_type)
    }


}
