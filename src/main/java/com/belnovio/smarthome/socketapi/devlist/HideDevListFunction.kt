/*
 * Removes hidden device beans, keeping the rest in input order in a new list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult

import io.reactivex.functions.Function

object HideDevListFunction : Function<ArrayList<DevListResult.DevListBean>, ArrayList<DevListResult.DevListBean>> {
    override fun apply(it: ArrayList<DevListResult.DevListBean>): ArrayList<DevListResult.DevListBean> {

        val result = ArrayList<DevListResult.DevListBean>()
        // Only is_hide exactly "0" survives; null or any other value is dropped.
        it.filterTo(result) { it.is_hide == "0"}
        return ArrayList(result)
    }
}
