/*
 * Sends the get_version request with no parameters through SocketApi.fetch and returns the reply
 * parsed as UpdateInfo.
 */
package com.belnovio.smarthome.socketapi

import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.version.UpdateInfo
import io.reactivex.Observable

/**
 * 获取APP最新版本信息
 */
object VersionApi : SocketApi() {

    override val api: String = "get_version"

    fun getVersion(): Observable<UpdateInfo> {
        return fetch<UpdateInfo>(mapOf<String, String>())
    }
}
