/*
 * Keeps the emitter of the latest subscription to the choose-device Observable, so other code can
 * push a selected LocalDevInfo to that subscriber.
 */
package com.belnovio.smarthome.module.device.adapter

import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object DevAdapterItemClickObservable {

     var chooseDevObservableEmitter: ObservableEmitter<LocalDevInfo>? = null//选择设备Observable的发射器

    /**
     * 选择设备Observable，订阅时保存其发射器
     */
    fun clickChooseDevObservable(): Observable<LocalDevInfo> {
        // Each subscription overwrites the stored emitter, so only the newest subscriber receives
        // items.
        return Observable.create { emitter ->
            chooseDevObservableEmitter = emitter
        }
    }
}
