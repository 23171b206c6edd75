/*
 * Turns light-state pushes from the socket into an RxJava stream of IPair values. Invoking it
 * registers a SocketReceiver on the WifiSocketApi route with WifiSocketApiManager. Successful
 * messages are parsed into WifiLightStateResult, while failures carry the exception and are also
 * passed to the application's HTTP error handler. The receiver is kept in the shared listener
 * reference, so the caller holds the one instance it needs to detach later.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import cn.talrarix.sourdough.context.BaseApplication
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.bean.WifiLightStateResult
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class WifiLightStateOnlyFetch(private val socketApi: WifiSocketApi, private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<WifiLightStateResult>>) -> Unit {

    override fun invoke(emitter: ObservableEmitter<IPair<WifiLightStateResult>>) {
        val receiver = object : SocketReceiver {
            // Route is taken once, when the receiver is created
            override val route: String = socketApi.api


            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val wifiIPair = IPair<WifiLightStateResult>()
                wifiIPair.e = e
                // Using onNext instead of onError keeps the stream alive, so subscribers must
                // check IPair.e.
                emitter.onNext(wifiIPair)
                BaseApplication.getInstance().handleHttpError(e)
            }

            override fun onReceiver(data: String) {
                val wifiIPair = IPair<WifiLightStateResult>()
                val type = WifiLightStateTypeToken().getType()
                wifiIPair.data = Json.parse<WifiLightStateResult>(data, type)
                emitter.onNext(wifiIPair)
            }
        }
        WifiSocketApiManager.addReceiver(receiver)
        listener.element = receiver
    }
}
