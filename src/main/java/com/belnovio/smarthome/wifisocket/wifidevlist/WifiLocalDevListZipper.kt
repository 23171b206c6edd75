/*
 * Used as an RxJava zip function, it joins a DevListResult with a String-keyed map by handing
 * dev_list and the map to WIfiDevListApi.devListStateMerge, returning its LocalDevInfo list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import io.reactivex.functions.BiFunction
import org.json.JSONException

object WifiLocalDevListZipper : BiFunction<DevListResult, HashMap<String, Any>, ArrayList<LocalDevInfo>> {
    @Throws(JSONException::class)
    override fun apply(t: DevListResult, u: HashMap<String, Any>): ArrayList<LocalDevInfo> {
        return WIfiDevListApi.devListStateMerge(t.dev_list, u)
    }
}
