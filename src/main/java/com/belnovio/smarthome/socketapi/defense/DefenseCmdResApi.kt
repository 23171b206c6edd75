/*
 * Listens for pushed "secuStateRes" socket messages and turns each one into an IPair that holds
 * either a parsed DefenseCmdResResult or an error. Subscribing registers a SocketReceiver with
 * SocketApiManager, and the cancellable removes it when the stream is disposed or ends. Errors
 * arrive as values, not as stream termination, so one subscription keeps receiving later messages.
 */
package com.belnovio.smarthome.socketapi.defense

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.denfense.DefenseCmdResResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * @description 远程防御设备实时最新状态 <br></br>
 */
object DefenseCmdResApi : SocketApi() {

    override val api: String = "secuStateRes"

    /**
     * The stream never completes by itself: each incoming message or error produces exactly one
     * onNext.
     */
    fun getDefenseCmdRes(): Observable<IPair<DefenseCmdResResult>> {
        return Observable.create<IPair<DefenseCmdResResult>> { emitter ->
            val listener = object : SocketReceiver {
                override val route: String = api

                override fun onReceiver(data: String) {
                    val pair = IPair<DefenseCmdResResult>()
                    // An empty payload or an empty JSON array "[]" gets error code -1001 and
                    // leaves data unset.
                    if (TextUtils.isEmpty(data) || data == "[]") {
                        pair.e = ErrorCode.CodeException(-1001,"数据为空", "")
                    }else{
                        pair.data = Json.parse(data, object : TypeToken<DefenseCmdResResult>() {}.type)
                    }
                    emitter.onNext(pair)
                }

                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String
                ) {
                    // Socket errors are forwarded to the subscriber before the application-wide
                    // handleHttpError runs.
                    val pair = IPair<DefenseCmdResResult>()
                    pair.e = e
                    emitter.onNext(pair)
                    BaseApplication.getInstance().handleHttpError(e)
                }

            }
            SocketApiManager.addReceiver(listener)
            // unregister the receiver once the stream ends
            emitter.setCancellable { SocketApiManager.removeReceiver(listener) }
        }.subscribeOn(Schedulers.io()).onTerminateDetach()
    }
}
