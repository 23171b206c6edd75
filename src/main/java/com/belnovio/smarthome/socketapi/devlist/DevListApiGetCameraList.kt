/*
 * Keeps only external cameras from a device list, as an RxJava mapping step.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult.DevListBean
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

internal object DevListApiGetCameraList : Function<ArrayList<DevListBean>, ArrayList<DevListBean>> by Function<ArrayList<DevListBean>, ArrayList<DevListBean>>({
    /**
     * Matches dev_type against the EXTERNAL_CAMERA id exactly, so an empty input gives an empty
     * list.
     */
    it.filter { it.dev_type == DeviceEnum.EXTERNAL_CAMERA.id } as ArrayList<DevListBean>
})
