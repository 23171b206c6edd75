/*
 * Listens for devStateRes pushes from the socket and emits each one as an IPair holding either a
 * DeviceCmdResult or an error. getCmdState sends no request. It registers a receiver when
 * subscribed and keeps it for every push until disposal, so one subscription can produce many
 * items. Errors arrive as items with e set, never through onError.
 */
package com.belnovio.smarthome.socketapi.cmd

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.cmd.DeviceCmdResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

object DevStateResApi : SocketApi() {

    override val api: String = "devStateRes"

    /**
     * onTerminateDetach drops the references between the emitter chain and the subscriber once the
     * stream ends or is disposed.
     */
    fun getCmdState(): Observable<IPair<DeviceCmdResult>> {
        return Observable.create<IPair<DeviceCmdResult>> { emitter ->
            object : SocketReceiver {
                override val route = api


                override fun onReceiver(data: String) {
                    val iPair = IPair<DeviceCmdResult>()
                    // Kotlin's or evaluates both sides; an empty string or the literal "[]"
                    // becomes a CodeException with code -1001 instead of being parsed.
                    if (TextUtils.isEmpty(data) or (data == "[]")) {
                        iPair.e = ErrorCode.CodeException(-1001, "数据为空", "")
                    } else {
                        val dataType: Type = object : TypeToken<DeviceCmdResult>() {
                        }.type
                        iPair.data = Json.parse<DeviceCmdResult>(data, dataType)
                    }
                    emitter.onNext(iPair)
                }

                // The receiver is not removed here, so pushes that come after an error item are
                // still delivered.
                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    val iPair = IPair<DeviceCmdResult>()
                    iPair.e = e
                    emitter.onNext(iPair)
                    BaseApplication.instance.handleHttpError(e)
                }

            }.let {
                SocketApiManager.addReceiver(it)
                // the receiver stays registered until the stream ends
                emitter.setCancellable { SocketApiManager.removeReceiver(it) }
            }
        }
                .subscribeOn(Schedulers.io())
                .onTerminateDetach()
    }

}
