package com.belnovio.smarthome.base.socket

import android.text.TextUtils

import cn.talrarix.sourdough.context.BaseApplication

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode

import io.reactivex.ObservableEmitter

import kotlin.jvm.internal.Ref

/**
 * Every outcome, failures included, goes out through onNext, so this source never completes or
 * errors the stream.
 */
class SocketApiListener27(private val api: SocketApi, private val listener: Ref.ObjectRef<SocketReceiver?>): (ObservableEmitter<IPair<Any?>>) -> Unit {
    override operator fun invoke(emitter: ObservableEmitter<IPair<Any?>>){
        val mSocketReceiver = object : SocketReceiver {

            override val route: String = api.api

            override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                val result = IPair<Any?>()
                result.e = e
                emitter.onNext(result)
                BaseApplication.instance.handleHttpError(e)
            }

            override fun onReceiver(strResult: String) {
                val result = IPair<Any?>()
                // Empty text or an empty JSON array yields error -1001 instead of parsed data.
                if(!TextUtils.isEmpty(strResult) && "[]" != strResult) {
                    result.data = Json.parse(strResult, object : TypeToken<Any?>() {}.type)
                } else {
                    result.e = ErrorCode.CodeException(-1001, "数据为空", "")
                }
                emitter.onNext(result)
            }
        }
        SocketApiManager.addReceiver(mSocketReceiver)
        // Hands the registered receiver back through the Ref to whoever holds it.
        listener.element = mSocketReceiver
    }
}
