/*
 * Keeps the devices whose dev_type maps through DeviceEnum.getDeviceType1 to "0D" and returns them
 * as a new list sorted by dev_type.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

object LockLocalDevListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()

        it.filterTo(list) {
            DeviceEnum.getDeviceType1(it.devListBean.dev_type) ==  "0D"
        }
        // Stable sort: equal dev_type keeps input order.
        return ArrayList(list.sortedBy { it.devListBean.dev_type })
    }
}
