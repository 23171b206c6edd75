/*
 * Bridges socket pushes on one SocketApi route into an RxJava emitter. invoke builds a
 * SocketReceiver, registers it with SocketApiManager and hands it back through the shared Ref so
 * the caller can unregister it. Success and failure both arrive as onNext values: each IPair
 * carries either parsed data or an exception. Nothing in this class calls onError or onComplete on
 * the emitter.
 */
package com.belnovio.smarthome.socketapi.devlist

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.device.DevSignalResResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class DevSignalResSubscriber(private val socketApi: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<DevSignalResResult>>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<IPair<DevSignalResResult>>) {
        object : SocketReceiver {
            override val route = socketApi.api


            /**
             * The error goes to the stream as a value first, then also to the app-wide
             * handleHttpError.
             */
            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val cPair = IPair<DevSignalResResult>()
                cPair.e = e
                emitter.onNext(cPair)
                BaseApplication.instance.handleHttpError(e)
            }


            override fun onReceiver(data: String) {
                val cPair = IPair<DevSignalResResult>()

                // An empty reply or exactly "[]" counts as no data. "[]" yields an IPair whose e
                // has code -1001 and whose data is never set, while " []" or "{}" still reaches
                // Json.parse.
                if (!TextUtils.isEmpty(data) && data != "[]") {
                    val type = DevSignalResResultType().type
                    cPair.data = Json.parse<DevSignalResResult>(data, type)
                } else {
                    cPair.e = ErrorCode.CodeException(-1001, "\u6570\u636e\u4e3a\u7a7a", "")
                }
                emitter.onNext(cPair)
            }
        }.apply {
            // Register so the caller can remove this receiver later
            SocketApiManager.addReceiver(this)
            // After invoke returns, the caller's Ref holds this receiver. That is the only way
            // outside the manager to reach this anonymous object.
            listener.element = this

        }
    }

}
