/*
 * Keeps only LocalDevInfo entries of type WIFI_SOCKET and returns them, sorted by dev_type, in a
 * new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object QuickDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return ArrayList<LocalDevInfo>().apply {
            addAll(it.filter {
                //仅限wifi插座
                it.devListBean.dev_type == DeviceEnum.WIFI_SOCKET.id
            }.sortedBy {
                // All the entries that pass share one type, and the sort is stable, so they stay
                // in their input order.
                it.devListBean.dev_type
            })
        }
    }
}
