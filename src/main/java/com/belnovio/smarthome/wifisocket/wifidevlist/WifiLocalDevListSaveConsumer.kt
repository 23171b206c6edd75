/*
 * Saves the local device list in UserHomeCache.wifiLocalDev, then clears the same two
 * WIfiDevListApi fields as WifiLocalDevListErrorConsumer, so success and failure end the same way.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache
import io.reactivex.functions.Consumer

object WifiLocalDevListSaveConsumer : Consumer<ArrayList<LocalDevInfo>> {
    override fun accept(t: ArrayList<LocalDevInfo>) {
        UserHomeCache.wifiLocalDev = t
        WIfiDevListApi.wifiDevStatusObservable = null
        WIfiDevListApi.wifiOriginaldevList = null
    }
}
