/*
 * Selects LocalDevInfo entries whose category code is "01", "02", "04", "06" or "0D", with
 * COMBUSTIBLE_GAS_SENSOR excluded from "06". Matches keep input order in a fresh ArrayList.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object TriggerDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return arrayListOf<LocalDevInfo>().apply {
            addAll(it.run {
                this.filter {
                    // Here "01" has no FREE_STICKERS exclusion, so those entries pass. The only
                    // exclusion by exact type is COMBUSTIBLE_GAS_SENSOR, and it applies only
                    // within "06".
                    val devType = it.devListBean.dev_type
                    (DeviceEnum.getDeviceType1(devType) == "01")
                            || DeviceEnum.getDeviceType1(devType) == "02"
                            || DeviceEnum.getDeviceType1(devType) == "04"
                            || ((DeviceEnum.getDeviceType1(devType) == "06") && devType != DeviceEnum.COMBUSTIBLE_GAS_SENSOR.id)
                            || DeviceEnum.getDeviceType1(devType) == "0D"
                }
            })
        }

    }
}
