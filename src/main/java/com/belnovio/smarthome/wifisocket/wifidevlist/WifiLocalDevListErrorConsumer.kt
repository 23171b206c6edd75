/*
 * On any stream error, clears WIfiDevListApi's cached status observable and original device list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import io.reactivex.functions.Consumer

object WifiLocalDevListErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        WIfiDevListApi.wifiDevStatusObservable = null
        WIfiDevListApi.wifiOriginaldevList = null
    }
}
