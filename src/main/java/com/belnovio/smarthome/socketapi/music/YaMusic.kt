/*
 * Keeps online flags for music and AI music devices from the device state stream once initialize
 * subscribes; each accepted update writes statusMap and pushes it to online() subscribers.
 */
package com.belnovio.smarthome.socketapi.music

import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.DevStateResApi
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * 小雅智能音响消息获取
 */
object YaMusic {
    val statusMap: MutableMap<String, Any> = LinkedHashMap() //dev_id -> online

    /**
     * Seeded with the same map instance, so late subscribers get the current flags at once.
     */
    private val onlineSubject = BehaviorSubject.createDefault(statusMap as Map<String, Any>)

    fun initialize() {
        DevStateResApi.getCmdState()
            .filter { !it.hasError() }
            .doOnNext {
                it.data?.let { status ->
                    if (status.dev_type == DeviceEnum.MUSIC.id || status.dev_type == DeviceEnum.AI_MUSIC.id) {
                        // Only the string "1" counts as online; "0" or a missing key stores false.
                        statusMap[status.dev_id] = status.state["online"] == "1"
                        onlineSubject.onNext(statusMap)
                    }
                }
            }.subscribe()
    }

    fun online() : Observable<Map<String, Any>> {
        return onlineSubject.hide()
    }

    fun clearCache() {
        statusMap.clear()
    }


}
