/*
 * Each invocation registers a new SocketReceiver with WifiSocketApiManager and exposes it through
 * a shared Ref. Results and errors both arrive as IPair<NewMacResult> through onNext, so this code
 * never completes or fails the stream.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import cn.talrarix.sourdough.context.BaseApplication

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager

import io.reactivex.ObservableEmitter

import kotlin.jvm.internal.Ref

// Registers a receiver for the api's route that forwards parsed results and errors to the emitter.
class WifiNewDevAddLambda(
    private val api: WifiSocketApi,
    private val listener: Ref.ObjectRef<SocketReceiver>
) : (ObservableEmitter<IPair<NewMacResult>>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<IPair<NewMacResult>>) {
        val listenerTemp = object : SocketReceiver {
            override val route = api.api

            override fun onReceiver(data: String) {
                emitter.onNext(IPair<NewMacResult>().apply {
                    // Parsed with the NewMacResult type captured by WifiNewDevType; e is not
                    // assigned on this path.
                    this.data = Json.parse(data, WifiNewDevType().type)
                })
            }

            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                // Errors go through onNext rather than onError, so the stream stays open for later
                // messages; only e is set here.
                emitter.onNext(IPair<NewMacResult>().apply {
                    this.e = e
                })
                BaseApplication.instance.handleHttpError(e)
            }
        }
        WifiSocketApiManager.addReceiver(listenerTemp)
        // Stored after registration so whoever holds the Ref can reach this receiver later.
        listener.element = listenerTemp
    }
}
