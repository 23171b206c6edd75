/*
 * Reorders a received device list and stores it in UserHomeCache.devList, then copies its dev_ver
 * into the cached gateway info. Devices are ordered by dev_type, then by their position in
 * UserHomeCache.devSortList.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache

import io.reactivex.functions.Consumer

object OriginalDevListConsumer : Consumer<DevListResult> {
    override fun accept(t: DevListResult) {
        val sortedResult = DevListResult()
        val sortedList = ArrayList<DevListResult.DevListBean>()

        //对list排序
        // sortedBy copies only the list, so setting sortIndex below changes t's own beans.
        val list = t.dev_list.sortedBy { it.dev_type }
        UserHomeCache.devSortList?.let {
            // Gives each device the index of its dev_id in devSortList, e.g. [B, A] gives B 0 and
            // A 1; with duplicate ids the last position wins, and unlisted devices keep their
            // current sortIndex.
            for (i in 0 until it.size) {
                for (j in 0 until list.size) {
                    val id = it[i]
                    if (id == list[j].dev_id) {
                        list[j].sortIndex = i
                    }
                }
            }
        }

        //先按照dev_type排序，再按照sortIndex排序
        sortedList.addAll(list.sortedBy { it.sortIndex })

        sortedResult.dev_ver = t.dev_ver
        sortedResult.dev_list = sortedList
        UserHomeCache.devList = sortedResult

        //设置dev_ver为最新的
        val gatewayInfo = UserHomeCache.gatewayInfo
        gatewayInfo?.let {
            it.data_ver.dev_ver = t.dev_ver
            UserHomeCache.gatewayInfo = it
        }

    }

}
