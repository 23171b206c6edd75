/*
 * Wraps electric-box socket commands as RxJava Observables. Each object extends SocketApi, fixes
 * one command name through its api property and hands a payload to the inherited fetch, typed to
 * the expected result. ElectricBoxApi itself serves the add command and forwards the other calls
 * to nested objects, each with its own command name, so callers only need the outer object.
 */
package com.belnovio.smarthome.socketapi.box

import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.box.ControlElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxInfo
import com.belnovio.smarthome.bean.box.ElectricBoxResult
import com.belnovio.smarthome.bean.box.PowerElectricBoxInfo
import io.reactivex.Observable
import java.lang.reflect.Type

object ElectricBoxApi : SocketApi() {

    //增加电量检测盒
    fun addCommit(content:String): Observable<Any> {
        // The MAC passed in by the caller is the only field of the request, under the "mac" key.
        val data = mutableMapOf<String, Any>()
        data.put("mac", content)
        return fetch<Any>(data)
    }


    /**
     * The command name this object gives SocketApi; each nested object overrides it with its own.
     */
    override val api: String
        get() = "swith_addboxdev"


    //获取所有的电量检测盒
    fun getElectricBox(): Observable<ArrayList<ElectricBoxResult>> {
        // Delegates because this object's api is bound to the add command.
        return ElectricBoxInfoApi.getElectricBox()
    }

    object ElectricBoxInfoApi : SocketApi() {
        fun getElectricBox(): Observable<ArrayList<ElectricBoxResult>> {
            // This request takes no parameters, so a plain Any() is passed as the payload.
            return fetch<ArrayList<ElectricBoxResult>>(Any())
        }

        override val api: String
            get() = "swith_get_box"
    }


    //获取当前检测盒的电量和使用时长
    fun getElectricBoxRealtime(mac: String): Observable<ArrayList<ElectricBoxInfo>> {
        return RetrieveElectricBoxApi.getElectricBoxRealtime(mac)
    }

    object RetrieveElectricBoxApi : SocketApi() {
        fun getElectricBoxRealtime(mac: String): Observable<ArrayList<ElectricBoxInfo>> {
            val data = mutableMapOf<String, Any>()
            // Same single-key "mac" payload shape as addCommit.
            data.put("mac", mac)
            return fetch<ArrayList<ElectricBoxInfo>>(data)
        }

        override val api: String
            get() = "swith_get_box_channels_realtime"
    }

    //控制电量检测盒
    fun controlElectricBoxRealtime(controlElectricBoxInfo: ControlElectricBoxInfo): Observable<Any> {
        return ControlElectricBoxApi.controlElectricBoxRealtime(controlElectricBoxInfo)
    }

    object ControlElectricBoxApi : SocketApi() {
        fun controlElectricBoxRealtime(controlElectricBoxInfo: ControlElectricBoxInfo): Observable<Any> {
            // The caller's ControlElectricBoxInfo is passed unchanged as the payload.
            return fetch<Any>(controlElectricBoxInfo)
        }

        override val api: String
            get() = "swith_set_box_control"
    }

    //获取当前功率
    fun getPowerElextricBox(power: PowerElectricBoxInfo): Observable<HashMap<String, Any>> {
        return PowerElextricBoxApi.getPowerElextricBox(power)
    }

    object PowerElextricBoxApi : SocketApi() {
        //获取当前功率
        fun getPowerElextricBox(power: PowerElectricBoxInfo): Observable<HashMap<String, Any>> {
            val type: Type = HashMap<String, Any>().javaClass
            // The result comes back as a raw string-keyed map, not a typed bean.
            return fetch<HashMap<String, Any>>(power)
        }

        override val api: String
            get() = "swith_get_box_mon_power"
    }
}
