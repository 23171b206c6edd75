package com.belnovio.smarthome.base.socket

import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 结束监听时移除本次订阅注册的回调
 */
class SocketApiOnlyFetchFinally(private val listener: Ref.ObjectRef<SocketReceiver?>) : Action {
    override fun run() {
        SocketApiManager.removeReceiver(listener.element)
    }
}
