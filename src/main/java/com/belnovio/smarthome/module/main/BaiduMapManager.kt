/*
 * Runs one-off location requests through LocationClient and keeps the last fix received, which
 * getLocationInfo returns; it is null until a first fix arrives.
 */
package com.belnovio.smarthome.module.main

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.belnovio.smarthome.app.App
import io.reactivex.Observable

/**
 * 百度定位：一次定位，记下最近的位置
 */
object BaiduMapManager {
    private var location: BDLocation? = null

    fun getLocationInfo(): BDLocation? = location

    /**
     * 定位一次，得到位置后发出并结束
     */
    fun getLocationObservable(): Observable<BDLocation> = Observable.create { emitter ->
        val client = LocationClient(App.instance)
        // On the first fix, the listener is removed and the client stopped before emitting, so
        // each subscription yields one location and then completes.
        val listener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                client.unRegisterLocationListener(this)
                client.stop()
                location = bdLocation
                emitter.onNext(bdLocation)
                emitter.onComplete()
            }
        }
        client.registerLocationListener(listener)
        // Disposing before a fix arrives also stops the client.
        emitter.setCancellable {
            client.unRegisterLocationListener(listener)
            client.stop()
        }
        client.start()
    }
}
