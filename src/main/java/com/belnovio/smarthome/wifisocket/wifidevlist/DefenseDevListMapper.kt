/*
 * Returns a new list of only those fetched device entries whose category code is "02", in their
 * original order. An empty dev_list gives an empty list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object DefenseDevListMapper : Function<DevListResult, ArrayList<DevListResult.DevListBean>> {
    override fun apply(it: DevListResult): ArrayList<DevListResult.DevListBean> {
        return ArrayList<DevListResult.DevListBean>().apply {
            addAll(it.dev_list.filter {
                DeviceEnum.getDeviceType1(it.dev_type) == "02"
            })
        }
    }

}
