/*
 * Sends a single "secuDevCmd" on/off command for one security device. The call is fire-and-forget:
 * it builds a DefenseCmdRequest, sends it and returns nothing to the caller.
 */
package com.belnovio.smarthome.socketapi.defense

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.denfense.DefenseCmdRequest
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DefenseOneCmdApi:SocketApi() {

    override val api: String = "secuDevCmd"

    fun cmd(dev_id: String, dev_type: String, isOpen: Boolean) {
        val request = DefenseCmdRequest()
        request.dev_id = dev_id
        request.dev_type = dev_type
        // ONOFFMode turns the boolean into the protocol's command value, so callers never pass raw
        // command strings.
        request.dev_cmd = ONOFFMode.cmd(isOpen)
        send(request).subscribe(RxSafeObserver())
        Observable.create(observableEmitter())
            .map { return@map Json.parse<Any>(it, object : TypeToken<Any>() {}.type) }
            .subscribeOn(Schedulers.io())
    }
}
