/*
 * Turns socket messages for one route into an RxJava stream of result pairs. Each subscription
 * registers its own receiver with the socket manager, and cancelling the subscription removes it.
 * Payloads are parsed into a DefenseSwitchResult, while empty payloads and socket errors become
 * pairs that carry an exception instead. The code never calls onComplete, so the stream stays open
 * until it is disposed.
 */
package com.belnovio.smarthome.socketapi.defense

import cn.talrarix.sourdough.context.BaseApplication

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.denfense.DefenseSwitchResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object DefenseSwitchResApi : SocketApi() {

    fun getDefenseMode(): Observable<IPair<DefenseSwitchResult>> {
        return Observable.create<IPair<DefenseSwitchResult>> { emitter ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                // Errors are emitted as items rather than through emitter.onError, so one failure
                // does not end the stream; they also go to the application's error handler.
                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                    emitter.onNext(IPair<DefenseSwitchResult>().apply {
                        this.e = e
                    })
                    BaseApplication.instance.handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    emitter.onNext(IPair<DefenseSwitchResult>().apply {
                        // An empty string and an empty JSON array both count as no data and become
                        // error code -1001.
                        if (data.isNullOrEmpty() || data == "[]") {
                            this.e = ErrorCode.CodeException(-1001, "数据为空", "")
                        } else {
                            val type = object : TypeToken<DefenseSwitchResult>() {

                            }.type
                            this.data = Json.parse(data, type)
                        }
                    })
                }
            }
            SocketApiManager.addReceiver(receiver)
            // drop the registered receiver once the stream ends
            emitter.setCancellable { SocketApiManager.removeReceiver(receiver) }
        }
                .subscribeOn(Schedulers.io())
                .onTerminateDetach()
    }

    /**
     * Route name used by every receiver this object creates.
     */
    override val api: String = "secuModelRes"

}
