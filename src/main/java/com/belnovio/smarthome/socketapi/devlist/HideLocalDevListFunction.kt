/*
 * Removes devices whose devListBean is marked hidden, keeping input order in a new list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.functions.Function

object HideLocalDevListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {

        val result = ArrayList<LocalDevInfo>()
        // A null is_hide fails the comparison, so such devices are dropped.
        it.filterTo(result) { it.devListBean.is_hide == "0"}
        return ArrayList(result)
    }
}
