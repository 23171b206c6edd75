/*
 * Used as an RxJava map step, it converts a WifiDevListResult into a DevListResult, passing
 * dev_list through WIfiDevListApi.getWifiDevListBean and copying dev_ver unchanged.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.wifisocket.bean.WifiDevListResult
import io.reactivex.functions.Function

object WifiDevListMapper : Function<WifiDevListResult, DevListResult> {
    override fun apply(t: WifiDevListResult): DevListResult {
        val result = DevListResult()
        result.dev_list = WIfiDevListApi.getWifiDevListBean(t.dev_list)
        result.dev_ver = t.dev_ver
        return result
    }
}
