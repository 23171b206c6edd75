/*
 * Turns socket pushes for one SocketApi route into a stream of IPair<DiagnoseInfo> values. invoke
 * creates a receiver and adds it to SocketApiManager. It stores the receiver in the caller's Ref
 * so the caller can remove it when the subscription ends. Failures are wrapped in IPair.e and
 * emitted like data, so nothing here terminates the Observable.
 */
package com.belnovio.smarthome.socketapi.devlist

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DiagnoseInfo
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class DiagnoseResultSubscriber(private val socketApi: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<DiagnoseInfo>>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<IPair<DiagnoseInfo>>) {
        object : SocketReceiver {
            override val route = socketApi.api


            /**
             * The error is emitted first and then passed to BaseApplication's handleHttpError.
             */
            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val cPair = IPair<DiagnoseInfo>()
                cPair.e = e
                emitter.onNext(cPair)
                BaseApplication.instance.handleHttpError(e)
            }


            override fun onReceiver(data: String) {
                val cPair = IPair<DiagnoseInfo>()

                // Only an empty string or the literal "[]" is rejected, producing code -1001. Any
                // other text, such as "{}", goes to Json.parse as a DiagnoseInfo.
                if (!TextUtils.isEmpty(data) && data != "[]") {
                    val type = DiagnoseResultType().type
                    cPair.data = Json.parse<DiagnoseInfo>(data, type)
                } else {
                    cPair.e = ErrorCode.CodeException(-1001, "\u6570\u636e\u4e3a\u7a7a", "")
                }
                emitter.onNext(cPair)
            }
        }.apply {
            // Register so the caller can remove this receiver later
            SocketApiManager.addReceiver(this)
            // The Ref is shared with the caller, who uses this reference to remove the receiver
            // later.
            listener.element = this

        }
    }
}
