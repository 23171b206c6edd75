package com.belnovio.smarthome.base.socket

import com.belnovio.smarthome.socketapi.ErrorCode

/**
 * 长连接回调接口
 */
interface SocketReceiver {

    /**
     * 路由
     */
    val route: String

    /**
     * 成功回调
     */

    fun onReceiver(data: String)

    /**
     * 错误回调
     */
    fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String)
}
