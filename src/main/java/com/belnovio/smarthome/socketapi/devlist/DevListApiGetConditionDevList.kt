/*
 * Filters a LocalDevInfo list by device category for an RxJava chain and copies the matches into a
 * new ArrayList.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

internal object DevListApiGetConditionDevList : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> by Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>>({
    ArrayList<LocalDevInfo>().apply {
        addAll(it.filter {
            // The type is read from each entry's devListBean; codes "02" and "06" pass outright,
            // while "01" excludes FREE_STICKERS and "04" excludes BLADE_CURTAINS.
            val dev_type = it.devListBean.dev_type
            (DeviceEnum.getDeviceType1(dev_type) == "01" && dev_type != DeviceEnum.FREE_STICKERS.id)
                    || DeviceEnum.getDeviceType1(dev_type) == "02"
                    || (DeviceEnum.getDeviceType1(dev_type) == "04" && dev_type != DeviceEnum.BLADE_CURTAINS.id)
                    || DeviceEnum.getDeviceType1(dev_type) == "06"
        })
    }
})
