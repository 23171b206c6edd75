/*
 * Turns socket messages on the api's route into Rx emissions. Each invoke builds a SocketReceiver,
 * registers it with SocketApiManager and stores it in the shared ref so the caller can later
 * remove it. Replies and errors both arrive as IPair values through onNext, and nothing here calls
 * onError or onComplete.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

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

class DevSignalResResFetch(private val api: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<DevSignalResResult>>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<IPair<DevSignalResResult>>) {
        val recever = object : SocketReceiver {
            // Route is taken once when the receiver is created
            override val route: String = api.api


            // The error goes into IPair.e instead of emitter.onError, so the stream is not
            // terminated. The global error handler runs after the pair is emitted.
            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val oPair = IPair<DevSignalResResult>()
                oPair.e = e
                emitter.onNext(oPair)
                BaseApplication.instance.handleHttpError(e)
            }

            override fun onReceiver(data: String) {
                val oPair = IPair<DevSignalResResult>()
                // An empty string and an empty JSON array are both reported as error -1001 rather
                // than being parsed.
                if (TextUtils.isEmpty(data) || data == "[]") {
                    oPair.e = ErrorCode.CodeException(-1001, "数据为空", "")
                } else {
                    oPair.data = Json.parse(data, DevSignalResResFetchType().type)
                }
                emitter.onNext(oPair)
            }
        }
        // The receiver is registered before it is published through listener.
        SocketApiManager.addReceiver(recever)
        listener.element = recever
    }
}
