package com.belnovio.smarthome.base.socket

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.ObservableEmitter
import java.lang.reflect.Type

/**
 * Failures are emitted through onNext as an IPair and never through onError, so subscribers must
 * inspect the pair.
 */
class SocketApiFetchHasErrorObservableEmitter<T>(private val socketApi: SocketApi, private val type: Type) :
    (ObservableEmitter<IPair<T>>) -> Unit {

    override fun invoke(it: ObservableEmitter<IPair<T>>) {
        val receiver = object : SocketReceiver {
            override val route = socketApi.api

            override fun onReceiver(data: String) {
                SocketApiManager.removeReceiver(this)
                // On success only data is set. e and errorData are left unset.
                val emit = IPair<T>()
                emit.data = Json.parse(data, type)
                it.onNext(emit)
            }

            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                SocketApiManager.removeReceiver(this)
                val emit = IPair<T>()
                emit.e = e
                // The error payload is read as a map from field name to value.
                val type = object : TypeToken<HashMap<String, Any?>>() {}.type
                emit.errorData = Json.parse(data, type) as HashMap<String, Any>
                it.onNext(emit)
                // The global handler runs only after subscribers have been given the error pair.
                BaseApplication.getInstance().handleHttpError(e)
            }
        }
        SocketApiManager.addReceiver(receiver)
        it.setCancellable { SocketApiManager.removeReceiver(receiver) }
    }

}
