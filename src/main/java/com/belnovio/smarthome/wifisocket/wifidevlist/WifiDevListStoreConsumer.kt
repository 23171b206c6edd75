/*
 * Builds the same DevListResult as WifiDevListMapper, but as an RxJava side-effect consumer that
 * stores it in UserHomeCache.wifiDevList.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.wifisocket.bean.WifiDevListResult
import io.reactivex.functions.Consumer

object WifiDevListStoreConsumer : Consumer<WifiDevListResult> {
    override fun accept(t: WifiDevListResult) {
        val result = DevListResult()
        result.dev_ver = t.dev_ver
        result.dev_list = WIfiDevListApi.getWifiDevListBean(t.dev_list)
        UserHomeCache.wifiDevList = result
        // The version comes from the same input, so App.wifi_devList_ver always matches the list
        // just cached.
        App.wifi_devList_ver = t.dev_ver
    }
}
