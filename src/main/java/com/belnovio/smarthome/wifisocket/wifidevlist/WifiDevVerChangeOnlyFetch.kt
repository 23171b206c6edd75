/*
 * Bridges socket pushes into an RxJava Observable. Each invoke with an emitter registers a new
 * SocketReceiver for the WifiSocketApi route with WifiSocketApiManager. Every message then becomes
 * an IPair: parsed WifiDevVerChange data on success, or the exception on error. The receiver is
 * written into the shared listener reference so the caller can reach it later, for example to
 * remove it.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import cn.talrarix.sourdough.context.BaseApplication
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.bean.WifiDevVerChange
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class WifiDevVerChangeOnlyFetch(private val socketApi: WifiSocketApi, private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<WifiDevVerChange>>) -> Unit {

    override fun invoke(emitter: ObservableEmitter<IPair<WifiDevVerChange>>) {
        val receiver = object : SocketReceiver {
            // Route is taken once, when the receiver is created
            override val route: String = socketApi.api


            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val wifiIPair = IPair<WifiDevVerChange>()
                wifiIPair.e = e
                // Errors go out through onNext rather than onError, so the Observable does not
                // terminate and later pushes still arrive.
                emitter.onNext(wifiIPair)
                BaseApplication.getInstance().handleHttpError(e)
            }

            override fun onReceiver(data: String) {
                val wifiIPair = IPair<WifiDevVerChange>()
                // A fresh WifiDevVerChangeTypeToken is made per message only to obtain the Gson
                // Type.
                val type = WifiDevVerChangeTypeToken().getType()
                wifiIPair.data = Json.parse<WifiDevVerChange>(data, type)
                emitter.onNext(wifiIPair)
            }
        }
        WifiSocketApiManager.addReceiver(receiver)
        listener.element = receiver
    }
}
