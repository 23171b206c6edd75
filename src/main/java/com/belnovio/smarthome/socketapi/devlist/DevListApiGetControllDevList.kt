/*
 * Filters a LocalDevInfo list by device category for an RxJava chain and copies the result into a
 * new ArrayList.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

internal object DevListApiGetControllDevList : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> by Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>>({
    it.filter {
        // Codes "04", "05", "06" and "08" pass outright, and "01" passes unless the type is
        // FREE_STICKERS; WIFI_SOCKET passes by its own id whatever its code, and every other entry
        // is dropped.
        val dev_type = it.devListBean.dev_type
        (DeviceEnum.getDeviceType1(dev_type) == "01" && dev_type != DeviceEnum.FREE_STICKERS.id)
                || DeviceEnum.getDeviceType1(dev_type) == "04"
                || DeviceEnum.getDeviceType1(dev_type) == "05"
                || DeviceEnum.getDeviceType1(dev_type) == "06"
                || DeviceEnum.getDeviceType1(dev_type) == "08"
                || dev_type == DeviceEnum.WIFI_SOCKET.id
    }.let { ArrayList<LocalDevInfo>().apply { addAll(it) } }
})
