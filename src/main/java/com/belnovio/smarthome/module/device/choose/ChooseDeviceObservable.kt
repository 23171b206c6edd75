/*
 * Passes a chosen device to the latest subscriber of chooseDevListener by keeping that
 * subscriber's emitter in a shared field.
 */
package com.belnovio.smarthome.module.device.choose

import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object ChooseDeviceObservable {


    /**
     * Null until someone subscribes; each new subscription replaces the emitter stored here.
     */
    var chooseDevObservableEmitter: ObservableEmitter<LocalDevInfo>? = null

    fun chooseDevListener(): Observable<LocalDevInfo> {
        return Observable.create { emitter -> chooseDevObservableEmitter = emitter }

    }

}
