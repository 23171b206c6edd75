package com.belnovio.smarthome.wifisocket

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class WifiSocketApi21(
    private val owner: WifiSocketApi,
    private val listener: Ref.ObjectRef<SocketReceiver?>
) : (io.reactivex.ObservableEmitter<Any>) -> Unit {
    /**
     * Each reply or error becomes a new IPair emission; this stream never completes or errors on
     * its own.
     */
    override fun invoke(emitter: ObservableEmitter<Any>): Unit {
        val receiver = object : SocketReceiver {
            override val route: String = owner.api
            override fun onError(
                e: ErrorCode.CodeException,
                code: Int,
                msg: String,
                data: String
            ) {
                // Failures go out as data in IPair.e, so subscribers keep receiving after an
                // error.
                val res = IPair<Any?>()
                res.e = e
                emitter.onNext(res)
                BaseApplication.instance.handleHttpError(e)
            }
            override fun onReceiver(data: String) {
                val res = IPair<Any?>()
                res.data =
                    Json.parse<Any?>(data, object : TypeToken<Any?>() {}.type)
                emitter.onNext(res)
            }
        }
        WifiSocketApiManager.addReceiver(receiver)
        // The shared ref is the only handle to this receiver outside this method.
        listener.element = receiver
    }
}
