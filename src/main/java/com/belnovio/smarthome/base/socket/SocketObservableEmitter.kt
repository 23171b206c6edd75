/*
 * Emitter base whose subclasses report failures with a code and message; the one-argument onError
 * does nothing.
 */
package com.belnovio.smarthome.base.socket

import io.reactivex.ObservableEmitter

/**
 * create 发布者
 */

abstract class SocketObservableEmitter<T : Any> : ObservableEmitter<T> {

    /**
     * 返回异常code 和 message
     */
    abstract fun onError(error: Throwable, code: Int, msg: String)

    override fun onError(error: Throwable) {

    }

}
