/*
 * Maps each device to a DefenseDevMode whose flag says whether its defense time entry has a
 * newWarTime later than its oldWarTime. The map is UserHomeCache.warTimeMap when set, otherwise
 * computed from this device list.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseDevMode

import io.reactivex.functions.Function

object LockModeListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<DefenseDevMode>> {

    override fun apply(devList: ArrayList<LocalDevInfo>): ArrayList<DefenseDevMode> {

        //获取最新的防区时间Map
        var cacheMap = UserHomeCache.warTimeMap
        if (cacheMap == null) {
            cacheMap = UserHomeCache.getNewestWarTimeMap(devList)
        }

        val result = ArrayList<DefenseDevMode>()
        val list = devList.map { devInfo ->
            //判断是否都有防区时间
            var hasWar = false
            // Scans the whole map per device; only the entry keyed by the device's dev_id can set
            // the flag, and the loop stops at the first hit.
            for ((id, v) in cacheMap!!) {
                if (v.newWarTime != null && v.oldWarTime != null) {
                    if (id == devInfo.devListBean.dev_id) {
                        if (v.newWarTime!!.compareTo(v.oldWarTime!!) > 0) {
                            hasWar = true
                            break
                        }
                    }
                }
            }

            DefenseDevMode(devInfo, hasWar)
        }
        result.addAll(list)
        return result
    }

}
