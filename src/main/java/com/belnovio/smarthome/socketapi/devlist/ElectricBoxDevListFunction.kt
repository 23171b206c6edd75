/*
 * Keeps only the devices whose dev_type equals DeviceEnum.ELECTRIC_BOX.id, in input order, and
 * returns them as a new list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

object ElectricBoxDevListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()
        it.filterTo(list) { it.devListBean.dev_type == DeviceEnum.ELECTRIC_BOX.id }
        // An empty input or no match yields an empty list.
        return ArrayList(list)
    }
}
