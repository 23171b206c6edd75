package com.belnovio.smarthome.base.socket

import cn.talrarix.sourdough.context.BaseApplication
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.ObservableEmitter

/**
 * Registers a one-shot receiver on socketApi.api and emits the raw reply string unparsed.
 */
class SocketApiFetchObservableEmitter(private val socketApi: SocketApi) : (ObservableEmitter<String>) -> Unit {

    override fun invoke(it: ObservableEmitter<String>) {

        val receiver = object : SocketReceiver {
            override val route = socketApi.api

            override fun onReceiver(data: String) {
                // Unregistering first keeps later replies on this route from reaching the emitter
                // again.
                SocketApiManager.removeReceiver(this)
                it.onNext(data)
            }

            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                it.onError(e)
                SocketApiManager.removeReceiver(this)
                // The global handler receives a new CodeException built from code, msg and data,
                // not e itself.
                BaseApplication.getInstance().handleHttpError(ErrorCode.CodeException(code, msg, data))
            }
        }
        SocketApiManager.addReceiver(receiver)
        it.setCancellable { SocketApiManager.removeReceiver(receiver) }
    }

}
