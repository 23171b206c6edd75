/*
 * Removes shielded devices: a device is dropped when its dev_id appears in ShieldInfo.dev_list,
 * and the rest keep their order in a new list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.permission.ShieldInfo

import io.reactivex.functions.BiFunction

/**
 * Shielding device info filter.
 */
internal object ShieldingDevFilter :
        BiFunction<ShieldInfo, DevListResult, ArrayList<DevListResult.DevListBean>> {

    override fun apply(t1: ShieldInfo, t2: DevListResult): ArrayList<DevListResult.DevListBean> {
        val devList: ArrayList<DevListResult.DevListBean> = ArrayList()
        // A null dev_list in the device result yields an empty list rather than an error.
        t2.dev_list?.let { list ->
            devList.addAll(list.filter { !t1.dev_list.contains(it.dev_id) })
        }
        return devList
    }
}
