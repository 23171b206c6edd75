/*
 * Sends on/off commands on route "devCmd_wifi". cmdOn_off first writes the device and command into
 * one shared request object. It then gets the reply stream, sends the request and maps the reply
 * string through Json.parse.
 */
package com.belnovio.smarthome.wifisocket.wifidevstate

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.bean.cmd.DeviceCmdRequest
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 设备状态变更
 */
object WifiDeviceCmdApi : WifiSocketApi() {
    override val api = "devCmd_wifi"
    /**
     * Created once and shared by every call; each call overwrites its fields before sending.
     */
    private val request by lazy {
        DeviceCmdRequest()
    }

    fun cmdOn_off(id: String, typeId: String, isOpen: Boolean): Observable<Any> {
        // The fields must be set before send, or the previous call's values would go out.
        cmd(id, typeId, ONOFFMode.cmd(isOpen))
        val reply = reply()
        request.send().subscribe(RxSafeObserver())
        return reply.map {
            val type = object : TypeToken<Any>() {}.type
            Json.parse<Any>(it, type)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * This replaces all three fields, so no value from an earlier device is kept.
     */
    private fun cmd(id: String, typeId: String, cmd: HashMap<String, Any>) {
        request.apply {
            this.dev_id = id
            this.dev_type = typeId
            this.dev_cmd = cmd
        }
    }
}
