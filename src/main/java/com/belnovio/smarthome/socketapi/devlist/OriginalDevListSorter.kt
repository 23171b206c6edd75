/*
 * Sorts a device list by OriginalDevTypeComparator, sets each sortIndex from
 * UserHomeCache.devSortList, re-sorts with OriginalSortIndexComparator and returns a new
 * DevListResult keeping dev_ver.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.cache.UserHomeCache

import io.reactivex.functions.Function

internal object OriginalDevListSorter: Function<DevListResult, DevListResult> {
    override fun apply(t: DevListResult): DevListResult {
        val list = t.dev_list.sortedWith(Comparator<DevListResult.DevListBean> {
            dev1, dev2 ->  OriginalDevTypeComparator<DevListResult.DevListBean>().compare(dev1, dev2!!)
        })
        // The beans are shared with the input, so its entries change too. Example: cache ["b","a"]
        // gives b index 0 and a index 1; unlisted ids keep their old sortIndex, and a null cache
        // skips this step.
        UserHomeCache.devSortList?.apply {
            for (i: Int in 0 until this.size) {
                for (j: Int in 0 until list.size) {
                    if (this[i] == list[j].dev_id) {
                        list[j].sortIndex = i
                    }
                }
            }
        }
        //列表不可变，不能赋值到list
        val temp = list.sortedWith(Comparator<DevListResult.DevListBean> {
            dev1, dev2 -> OriginalSortIndexComparator<DevListResult.DevListBean>().compare(dev1, dev2!!)
        })
        val dev = ArrayList<DevListResult.DevListBean>()
        dev.addAll(temp)
        val bean = DevListResult()
        bean.dev_list = dev
        bean.dev_ver = t.dev_ver
        return bean
    }
}
