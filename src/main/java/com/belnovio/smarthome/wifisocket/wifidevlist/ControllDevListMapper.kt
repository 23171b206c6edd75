/*
 * Filters LocalDevInfo entries down to category codes "01" (minus FREE_STICKERS), "04", "05", "06"
 * and "08". It also keeps the WIFI_SOCKET type, and the survivors stay in input order in a new
 * list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object ControllDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return ArrayList<LocalDevInfo>().apply {
            addAll(it.filter {
                // The WIFI_SOCKET test compares the full type id, not the category code, so that
                // type passes even when its code is not one of the listed groups.
                val devType = it.devListBean.dev_type
                (DeviceEnum.getDeviceType1(devType) == "01" && devType != DeviceEnum.FREE_STICKERS.id)
                        || DeviceEnum.getDeviceType1(devType) == "04"
                        || DeviceEnum.getDeviceType1(devType) == "05"
                        || DeviceEnum.getDeviceType1(devType) == "06"
                        || DeviceEnum.getDeviceType1(devType) == "08"
                        //wifi插座
                        || devType == DeviceEnum.WIFI_SOCKET.id
            })
        }
    }
}
