/*
 * Filters LocalDevInfo entries to category codes "01" (minus FREE_STICKERS), "04", "05", "08" and
 * "0B". It also admits entries whose getDeviceType2 code is "0202", and matches keep their input
 * order in a new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object SceneStepDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {

        return arrayListOf<LocalDevInfo>().apply {
            addAll(it.filter {
                // The "0202" clause is the only one that uses getDeviceType2, so it compares a
                // four-character code instead of the two-character codes that getDeviceType1
                // returns.
                val devType = it.devListBean.dev_type
                (DeviceEnum.getDeviceType1(devType) == "01" && devType != DeviceEnum.FREE_STICKERS.id)
                        || DeviceEnum.getDeviceType1(devType) == "04"
                        || DeviceEnum.getDeviceType1(devType) == "05"
                        || DeviceEnum.getDeviceType2(devType) == "0202"
                        || DeviceEnum.getDeviceType1(devType) == "0B"
                        || DeviceEnum.getDeviceType1(devType) == "08"
            })
        }

    }

}
