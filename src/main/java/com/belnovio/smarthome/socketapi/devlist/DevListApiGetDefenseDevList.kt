/*
 * Extracts the devices whose getDeviceType1 code is "02" from a DevListResult, as an RxJava
 * mapping step.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

internal object DevListApiGetDefenseDevList : Function<DevListResult, ArrayList<DevListBean>> by Function<DevListResult, ArrayList<DevListBean>>({
    /**
     * Only dev_list is read; the other fields of the result are ignored.
     */
    it.dev_list.filter { DeviceEnum.getDeviceType1(it.dev_type) == "02" } as ArrayList<DevListBean>
})
