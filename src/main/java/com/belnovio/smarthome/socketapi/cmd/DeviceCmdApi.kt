/*
 * Builds device command requests and returns them as Observables from the socket API. Each public
 * method except the air conditioner one passes the device id, the type id and a command map to the
 * private cmd helper. That helper writes them into one shared, lazily created DeviceCmdRequest,
 * which is then handed to fetch. Because the same request object is reused, each call overwrites
 * the fields set by the previous call. Air conditioner commands go to InfraredApi instead.
 */
package com.belnovio.smarthome.socketapi.cmd

import cn.talrarix.sourdough.etc.ALog

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.cmd.DeviceCmdRequest
import com.belnovio.smarthome.socketapi.cmd.mode.common.CurtainOpenMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.LightMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.LockMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.ProgressMode
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode
import com.belnovio.smarthome.socketapi.infrared.InfraredApi

import io.reactivex.Observable

object DeviceCmdApi : SocketApi() {


    /**
     * ONOFFMode builds the command map from the open flag alone.
     */
    fun cmdOn_off(id: String, typeId: String, isOpen: Boolean): Observable<Any> {
        cmd(id, typeId, ONOFFMode.cmd(isOpen))
        return fetch<Any>(request)
    }

    fun cmdDimmingLight(id: String, typeId: String, light: Float): Observable<Any> {
        var cmd = LightMode.cmd(light)
        cmd(id, typeId, cmd)
        // Only this float overload logs the brightness value and the map it produced.
        ALog.i("cmdLight ==  light=" + light + " , cmd=" + cmd)
        return fetch<Any>(request)
    }

    /**
     * This overload takes a ready command string, which LightMode turns into the map that cmd
     * expects.
     */
    fun cmdDimmingLight(id: String, typeId: String, cmd: String): Observable<Any> {
        cmd(id, typeId, LightMode.cmd(cmd))
        return fetch<Any>(request)
    }

    fun cmdRGBLight(
        id: String,
        typeId: String,
        color: String,
        progress: Float
    ): Observable<Any> {

        cmd(id, typeId, RGBwMode.cmd(color, progress))
        return fetch<Any>(request)
    }

    fun cmdOrdinaryCurtain(
        id: String,
        typeId: String,
        state: String
    ): Observable<Any> {
        cmd(id, typeId, CurtainOpenMode.cmd(state))
        return fetch<Any>(request)
    }

    fun cmdBladeCurtains(
        id: String,
        typeId: String,
        progress: Float,
        isOpen: Boolean
    ): Observable<Any> {
        cmd(id, typeId, ProgressMode.cmd(isOpen, progress))
        return fetch<Any>(request)
    }

    /**
     * Without a progress value, ProgressMode.cmd2 builds the map from the open flag only.
     */
    fun cmdBladeCurtains(
        id: String,
        typeId: String,
        isOpen: Boolean
    ): Observable<Any> {
        cmd(id, typeId, ProgressMode.cmd2(isOpen))
        return fetch<Any>(request)
    }

    /**
     * 空调
     */
    fun cmdAirCondition(
        mac: String,
        lid: String,
        dev_id: String,
        dev_type: String,
        cmdStr: String
    ): Observable<Any> {
        // Returns InfraredApi's Observable directly and leaves the shared request untouched.
        return InfraredApi.cmd(mac, lid, dev_id, dev_type, cmdStr)

    }

    fun cmdLock(
        id: String,
        typeId: String
    ): Observable<Any> {
        cmd(id, typeId, LockMode.openLock())
        return fetch<Any>(request)
    }

    /**
     * 中央空调
     */
    fun cmdCenterAirThermostat(
        id: String,
        typeId: String,
        cmd: String
    ): Observable<Any> {
        // The map holds the single key "cmd" with the raw string, the same shape cmdRequest
        // builds.
        val hashMap = hashMapOf<String, Any>()
        hashMap["cmd"] = cmd
        cmd(id, typeId, hashMap)
        return fetch<Any>(request)
    }

    fun cmdRequest(
        id: String,
        typeId: String,
        cmd: String
    ): Observable<Any> {
        val hashMap = hashMapOf<String, Any>()
        hashMap["cmd"] = cmd
        cmd(id, typeId, hashMap)
        return fetch<Any>(request)
    }


    /**
     * A single instance lives for the whole object, so every command call writes into it before
     * fetch reads it.
     */
    private val request by lazy {
        DeviceCmdRequest()
    }

    /**
     * All three fields are set together, so no device id, type or command from an earlier call
     * stays in the request.
     */
    private fun cmd(id: String, typeId: String, cmd: HashMap<String, Any>) {
        request.run {
            this.dev_id = id
            this.dev_type = typeId
            this.dev_cmd = cmd
        }
    }
    override val api: String = "devCmd"

}
