/*
 * Streams command results that arrive on the wifi socket route "devStateRes_wifi". Each
 * subscription registers its own SocketReceiver with WifiSocketApiManager on the io scheduler, so
 * nothing that arrives before subscribing is seen. Both parsed results and errors come through
 * onNext as IPair items, so the stream never ends on its own. The receiver stays registered until
 * the subscription is cancelled.
 */
package com.belnovio.smarthome.wifisocket.wifidevstate

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * wifi设备状态结果返回
 */
object WifiDevStateResApi : WifiSocketApi() {

    override val api = "devStateRes_wifi"

    fun getCmdState(): Observable<IPair<DeviceCmdResult>> {
        return Observable.create<IPair<DeviceCmdResult>> { emitter ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                // A failure is put in pair.e instead of going to emitter.onError, so the stream
                // keeps running; the application-wide error handler is also called.
                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    val pair = IPair<DeviceCmdResult>()
                    pair.e = e
                    emitter.onNext(pair)
                    BaseApplication.instance.handleHttpError(e)
                }

                // Successful payloads are parsed into a DeviceCmdResult, and pair.e is left unset.
                override fun onReceiver(data: String) {
                    val pair = IPair<DeviceCmdResult>()
                    val type = object : TypeToken<DeviceCmdResult>() {}.type
                    pair.data = Json.parse(data, type)
                    emitter.onNext(pair)
                }
            }
            // Registered on subscribe, so each subscriber gets its own receiver.
            WifiSocketApiManager.addReceiver(receiver)
            // Unregister this subscription's receiver once the stream ends
            emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
        }.subscribeOn(Schedulers.io())
            .onTerminateDetach()
    }
}
