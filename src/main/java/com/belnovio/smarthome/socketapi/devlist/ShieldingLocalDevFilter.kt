/*
 * Drops LocalDevInfo entries whose dev_id is in the ShieldInfo list and returns the rest, in
 * order, as a new list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.permission.ShieldInfo

import io.reactivex.functions.BiFunction

/**
 * Filter shielding device.
 */
internal object ShieldingLocalDevFilter :
    BiFunction<ArrayList<LocalDevInfo>, ShieldInfo, ArrayList<LocalDevInfo>> {

    /**
     * Parameter order is reversed from ShieldingDevFilter: devices first, shield info second.
     */
    override fun apply(
            t1: ArrayList<LocalDevInfo>, t2: ShieldInfo
    ): ArrayList<LocalDevInfo> {
        val devList: ArrayList<LocalDevInfo> = ArrayList()
        devList.addAll(t1.filter { !t2.dev_list.contains(it.devListBean.dev_id) })
        return devList
    }

}
