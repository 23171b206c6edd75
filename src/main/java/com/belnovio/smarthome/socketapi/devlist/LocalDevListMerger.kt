/*
 * Joins a device list, a state map and timing-socket results into LocalDevInfo entries through
 * DevListApi.devListStateMerge, as an RxJava Function3; only dev_list is passed on, so dev_ver is
 * dropped.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevTimingSocketResult
import com.belnovio.smarthome.bean.device.LocalDevInfo

import io.reactivex.functions.Function3

internal object LocalDevListMerger : Function3<DevListResult, HashMap<String, Any>, ArrayList<DevTimingSocketResult>, ArrayList<LocalDevInfo>> {
    override fun apply(tDevList: DevListResult, tDevStates: HashMap<String, Any>, tTimingSockets: ArrayList<DevTimingSocketResult>): ArrayList<LocalDevInfo> {
        return DevListApi.devListStateMerge(tDevList.dev_list, tDevStates, tTimingSockets)
    }
}
