/*
 * Uses the same filter as ControllDevListMapper: "01" without FREE_STICKERS, "04", "05", "06",
 * "08", and WIFI_SOCKET by id. It then orders the matches by dev_type before copying them into a
 * new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object QuickControllDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return ArrayList<LocalDevInfo>().apply {
            addAll(it.filter {
                val devType = it.devListBean.dev_type
                (DeviceEnum.getDeviceType1(devType) == "01" && devType != DeviceEnum.FREE_STICKERS.id)
                        || DeviceEnum.getDeviceType1(devType) == "04"
                        || DeviceEnum.getDeviceType1(devType) == "05"
                        || DeviceEnum.getDeviceType1(devType) == "06"
                        || DeviceEnum.getDeviceType1(devType) == "08"
                        //wifi插座
                        || devType == DeviceEnum.WIFI_SOCKET.id
            }.sortedBy {
                // Sorting by the full type places entries of the same type next to each other.
                // sortedBy is stable, so devices of the same type keep their input order.
                it.devListBean.dev_type
            })
        }
    }
}
