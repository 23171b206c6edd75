/*
 * Narrows a LocalDevInfo list to entries whose category code is "01", "02", "04" or "06", with
 * FREE_STICKERS excluded. Matches are copied in input order into a fresh ArrayList, so the
 * argument is not modified.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object ConditionDevListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return arrayListOf<LocalDevInfo>().apply {
            addAll(it.run {
                this.filter {
                    // Example: a FREE_STICKERS entry whose code is "01" fails the first clause and
                    // matches none of the others, so it is dropped.
                    val devType = it.devListBean.dev_type
                    (DeviceEnum.getDeviceType1(devType) == "01" && devType != DeviceEnum.FREE_STICKERS.id)
                            || DeviceEnum.getDeviceType1(devType) == "02"
                            || DeviceEnum.getDeviceType1(devType) == "04"
                            || DeviceEnum.getDeviceType1(devType) == "06"
                }
            })
        }
    }
}
