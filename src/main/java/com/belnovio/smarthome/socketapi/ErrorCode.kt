package com.belnovio.smarthome.socketapi

/**
 * 服务器返回码
 */
object ErrorCode {
    /**
     * 成功
     */
    const val SUCCESS = 0

    /**
     * 服务器返回的错误：retcode、message 和原样的 data
     */
    class CodeException(val code: Int, val msg: String, val data: String) : Exception(msg)
}
