package com.belnovio.smarthome.wifisocket

import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.ObservableEmitter

class WifiSocketApiFetchObservableEmitter1(
    private val owner: WifiSocketApi
) : (io.reactivex.ObservableEmitter<String>) -> Unit {
    /**
     * One-shot: the receiver removes itself on the first reply or error, so later messages on this
     * route never reach this emitter.
     */
    override fun invoke(emitter: ObservableEmitter<String>): Unit {
        val receiver = object : SocketReceiver {
            override val route: String = owner.api
            override fun onError(
                e: ErrorCode.CodeException,
                code: Int,
                msg: String,
                data: String
            ) {
                // Errors terminate the stream; a reply only emits data and never completes it.
                emitter.onError(e)
                WifiSocketApiManager.removeReceiver(this)
            }
            override fun onReceiver(data: String) {
                WifiSocketApiManager.removeReceiver(this)
                emitter.onNext(data)
            }
        }
        WifiSocketApiManager.addReceiver(receiver)
        emitter.setCancellable { WifiSocketApiManager.removeReceiver(receiver) }
    }
}
