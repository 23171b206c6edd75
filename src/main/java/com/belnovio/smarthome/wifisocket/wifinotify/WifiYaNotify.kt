/*
 * Listens for WiFi notifications and reacts to them on the main thread. A device-list notice
 * stores its version in App.wifi_devList_ver. A device-status notice signals the current
 * WifiDevStateNotify subscriber and then refreshes the cached local device list. That refresh
 * fetches the device list and the state map, merges them, and writes the result to
 * UserHomeCache.wifiLocalDev. Each call to initialize() adds one more listener.
 */
package com.belnovio.smarthome.wifisocket.wifinotify

import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDevStatusApi
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

object WifiYaNotify {
    fun initialize() {
        WifiNotifyApi.notify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Error items are dropped here, because WifiNotifyApi already passed them to the
                // application handler.
                if (it.e == null) {
                    it.data?.apply {
                        // The dev_timer, auth and any other types fall into the empty else branch
                        // and are ignored.
                        when (type) {
                            WifiNotifyApi.TYPE_DEVICE -> {
                                App.wifi_devList_ver = ver
                            }
                            WifiNotifyApi.TYPE_DEV_STATUS -> {
                                wifiDevStateEmitter?.onNext(Unit)
                                WifiUpdateLocalDev()
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
    }

    /**
     * Holds the emitter from the most recent WifiDevStateNotify subscription. A newer subscriber
     * replaces it, and it stays null until someone subscribes.
     */
    var wifiDevStateEmitter: ObservableEmitter<Unit>? = null
    /**
     * wifi模式下设备状态更新通知
     */
    fun WifiDevStateNotify() =
        Observable.create<Unit> {
            wifiDevStateEmitter = it
        }

    // wifi状态更新==更新设备
    internal fun WifiUpdateLocalDev() {
        // zipWith pairs the first device list with the first state map. If either request fails,
        // the cache is left untouched and RxSafeObserver receives the error.
        WIfiDevListApi.getWifiDevList()
            .map { it.dev_list }
            .zipWith(
                WifiDevStatusApi.getWifiDevStateList(),
                BiFunction<ArrayList<DevListResult.DevListBean>, HashMap<String, Any>, ArrayList<LocalDevInfo>> { devList, devState ->
                    WIfiDevListApi.devListStateMerge(devList, devState)
                }
            )
            .doOnNext {
                // The merged list replaces the whole cached list, not individual entries.
                UserHomeCache.wifiLocalDev = it
            }
            .subscribeOn(Schedulers.io())
            .subscribe(RxSafeObserver())
    }
}
