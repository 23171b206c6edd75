/*
 * Bridges socket replies into an RxJava emitter. Invoking it registers a receiver for
 * socketApi.api with SocketApiManager and stores that receiver in the shared Ref. Each reply
 * becomes one IPair, which holds either parsed NewMacResult data or an error, and is pushed with
 * onNext. Errors also go to the application's HTTP error handler.
 */
package com.belnovio.smarthome.socketapi.devlist

import android.text.TextUtils

import cn.talrarix.sourdough.context.BaseApplication

import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.device.NewMacResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode

import io.reactivex.ObservableEmitter

import kotlin.jvm.internal.Ref

class DevListApiNewDevAddOnlyFetch(
        private val socketApi: SocketApi,
        private val listener: Ref.ObjectRef<SocketReceiver>) : (ObservableEmitter<IPair<NewMacResult>>) -> Unit {

    override fun invoke(emitter: ObservableEmitter<IPair<NewMacResult>>) {
        object : SocketReceiver {
            override val route = socketApi.api

            override fun onReceiver(data: String) {
                val result = IPair<NewMacResult>()
                // A blank reply or a bare "[]" counts as no data and is reported as error -1001
                // instead of being parsed.
                if (TextUtils.isEmpty(data) || data == "[]") {
                    result.e = ErrorCode.CodeException(-1001, "数据为空", "")
                } else {
                    result.data = Json.parse(data, DevListApiNewDevAddOnlyFetchType().type)
                }
                emitter.onNext(result)
            }

            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val result = IPair<NewMacResult>()
                result.e = e
                emitter.onNext(result)
                // Subscribers receive the error pair before the application-wide handler runs.
                BaseApplication.instance.handleHttpError(e)
            }

        }.apply {
            SocketApiManager.addReceiver(this)
            // Code that holds the same Ref can reach this registered instance afterwards.
            listener.element = this
        }
    }

}
