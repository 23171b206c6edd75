package com.belnovio.smarthome.base.socket

import com.belnovio.smarthome.base.Json
import io.reactivex.Observable

/**
 * 序列化为 Json 字符串，订阅时才执行
 */
object JsonObservable {
    fun stringify(obj: Any): Observable<String> = Observable.fromCallable { Json.stringify(obj) }
}
