/*
 * Carries either data of type T or an error e; hasError checks only whether e is set.
 */
package com.belnovio.smarthome.bean.socket

import com.belnovio.smarthome.socketapi.ErrorCode

import java.util.HashMap

class IPair<T> {
    var e: ErrorCode.CodeException? = null
    var data: T? = null
    var errorData: HashMap<String, Any> = HashMap()
    fun hasError() = e != null
}
