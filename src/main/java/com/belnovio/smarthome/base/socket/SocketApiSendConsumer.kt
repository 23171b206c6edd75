package com.belnovio.smarthome.base.socket

import io.reactivex.functions.Consumer

/**
 * 把请求的 Json 发给长连接
 */
class SocketApiSendConsumer : Consumer<String> {
    override fun accept(json: String) {
        SocketApiManager.send(json.toByteArray())
    }
}
