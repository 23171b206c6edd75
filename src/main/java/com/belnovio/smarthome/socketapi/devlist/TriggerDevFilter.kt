/*
 * Narrows a list of local devices to those whose type group, as returned by
 * DeviceEnum.getDeviceType1, is one of a fixed set, and returns them in a new list. As an RxJava
 * Function it can sit in a map step, and the input list is left unchanged.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

object TriggerDevFilter : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {

    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
            val list = arrayListOf<LocalDevInfo>()
            // Kotlin's && binds tighter than ||, so each exclusion applies only to the group on
            // its own side of the || and not to the whole condition.
            list.addAll(
                it.filter {
                    // device kinds that can act as triggers; blade curtains and gas sensors are left out of their groups
                    (DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "01" ||
                            DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "02" ||
                            DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "04" && it.devListBean.dev_type != DeviceEnum.BLADE_CURTAINS.id || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "06" && it.devListBean.dev_type != DeviceEnum.COMBUSTIBLE_GAS_SENSOR.id  ||
                            DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0D")

                })
            return list
    }
}
