/*
 * Singleton holding app-wide RxJava emitters for delete events (an Int) and edit events (a
 * LocalDevInfo list). Subscribing stores the emitter in a public field that other code calls
 * directly, and a later subscription replaces it.
 */
package com.belnovio.smarthome.module.set.system.devmanager

import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

object DeviceOprationListener {
    // 删除监听
    var deleteDevObservableEmitter: ObservableEmitter<Int>? = null

    fun deleteDevObservable(): Observable<Int> = Observable.create {
        deleteDevObservableEmitter = it
    }

    // 编辑监听
    var editDevObservableEmitter: ObservableEmitter<ArrayList<LocalDevInfo>>? = null

    fun editDevObservable(): Observable<ArrayList<LocalDevInfo>> = Observable.create {
        editDevObservableEmitter = it
    }
}
