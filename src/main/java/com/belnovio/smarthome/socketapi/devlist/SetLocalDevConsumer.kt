/*
 * Stores the merged list in UserHomeCache.localDev, then clears the same three DevListApi fields
 * that ResetDevObservablesOnError clears. The cache holds the same list reference as t.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache

import io.reactivex.functions.Consumer

internal object SetLocalDevConsumer : Consumer<ArrayList<LocalDevInfo>> {
    override fun accept(t: ArrayList<LocalDevInfo>) {
        UserHomeCache.localDev = t
        DevListApi.devStatusObservable = null
        DevListApi.timingSocketObservable = null
        DevListApi.originaldevList = null
    }
}
