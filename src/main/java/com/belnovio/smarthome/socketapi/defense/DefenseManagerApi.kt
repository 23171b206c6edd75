/*
 * Wraps two socket request/reply calls for defense mode sets: fetching with "getSecuModelSet" and
 * saving an edited set with "editSecuModelSet". Each call lives in its own nested SocketApi
 * object, and the outer object's two functions only forward to them. Both calls get the reply
 * stream before sending the request, then map the raw reply JSON into a result on the io
 * scheduler.
 */
package com.belnovio.smarthome.socketapi.defense

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.denfense.DefenseModeSetResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DefenseManagerApi {
    object ModelSetList: SocketApi() {

        override val api: String = "getSecuModelSet"

        fun getList(): Observable<DefenseModeSetResult>{
            val reply = reply()
            // The send result is consumed by RxSafeObserver, so the caller only sees the mapped
            // reply and never the outcome of sending.
            send(Any()).subscribe(RxSafeObserver())
            return reply
                .map { return@map Json.parse<DefenseModeSetResult>(it, object : TypeToken<DefenseModeSetResult>() {}.type) }
                .subscribeOn(Schedulers.io())
        }
    }

    object EditModeSetList:SocketApi() {
        override val api: String = "editSecuModelSet"

        fun edit(modeSet: DefenseModeSetResult): Observable<Any>{
            val reply = reply()
            send(modeSet).subscribe(RxSafeObserver())
            // The edit reply has no declared type and is parsed into an untyped Any.
            return reply
                .map { return@map Json.parse<Any>(it, object : TypeToken<Any>() {}.type) }
                .subscribeOn(Schedulers.io())
        }
    }

    fun getModeSetList(): Observable<DefenseModeSetResult> {
        return ModelSetList.getList()
    }

    fun editModeSetList(modeSet: DefenseModeSetResult):Observable<Any>{
        return EditModeSetList.edit(modeSet)
    }
}
