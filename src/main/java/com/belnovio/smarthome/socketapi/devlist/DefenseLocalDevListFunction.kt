/*
 * Keeps the devices whose dev_type maps through DeviceEnum.getDeviceType1 to "02" and returns them
 * in a new list, leaving the input untouched.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

object DefenseLocalDevListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()
        it.filterTo(list) { DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "02" }
        // Stable ascending sort on dev_type.
        return ArrayList(list.sortedBy { it.devListBean.dev_type })
    }
}
