/*
 * Picks devices out of a DevListResult by category for an RxJava chain and returns them in a new
 * ArrayList.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

internal object DevListApiGetCanBindDevList : Function<DevListResult, ArrayList<DevListBean>> by Function<DevListResult, ArrayList<DevListBean>>({
    ArrayList<DevListBean>().apply {
        addAll(it.dev_list.filter {
            // A device passes when its getDeviceType1 code is "01" and it is not FREE_STICKERS, or
            // when the code is "04"; so a FREE_STICKERS type is dropped even if its code is "01".
            val dev_type = it.dev_type
            (DeviceEnum.getDeviceType1(dev_type) == "01" && dev_type != DeviceEnum.FREE_STICKERS.id) || DeviceEnum.getDeviceType1(dev_type) == "04"
        })
    }
})
