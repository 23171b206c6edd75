/*
 * Drops each LocalDevInfo whose is_hide is anything other than exactly "0" and copies the rest, in
 * order, into a new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import io.reactivex.functions.Function

private object HideLocalDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return arrayListOf<LocalDevInfo>().apply {
            addAll(it.filter {
                it.devListBean.is_hide == "0"
            })
        }
    }
}
