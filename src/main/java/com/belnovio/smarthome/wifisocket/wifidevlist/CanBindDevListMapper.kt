/*
 * Keeps only the fetched device entries whose DeviceEnum.getDeviceType1 code is "01" or "04", with
 * FREE_STICKERS dropped from "01", and returns them in input order in a new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object CanBindDevListMapper : Function<DevListResult, ArrayList<DevListResult.DevListBean>> {
    override fun apply(it: DevListResult): ArrayList<DevListResult.DevListBean> {
        return arrayListOf<DevListResult.DevListBean>().apply {
            addAll(it.dev_list.run {
                filter {
                    val devType = it.dev_type
                    // The code is looked up once per entry and reused by both tests.
                    val deviceType1 = DeviceEnum.getDeviceType1(devType)
                    (deviceType1 == "01" && devType != DeviceEnum.FREE_STICKERS.id) || deviceType1 =="04"
                }
            })
        }
    }
}
