/*
 * Picks quick devices from a merged local list by type code and returns them in a new ArrayList
 * ordered by QuickTypeComparator. It differs from QuickControlDevFilter only by also keeping "0D"
 * types.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

/**
 * Quick device type filter.
 * Keeps type "01" devices except free stickers, types 04, 05, 06, 0D, 08 and the Wi-Fi socket,
 * sorted by device type.
 */
internal object QuickDevFilter : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {

    override fun apply(t: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        // The free-sticker exclusion applies only to the "01" branch, so any other matching branch
        // keeps the device. The Wi-Fi socket is matched by exact dev_type.
        val dev = t.filter {
            (DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "01"
                    && it.devListBean.dev_type != DeviceEnum.FREE_STICKERS.id)
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "04"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "05"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "06"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0D"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "08"
                    || it.devListBean.dev_type == DeviceEnum.WIFI_SOCKET.id
        }.sortedWith(Comparator<LocalDevInfo> { dev1, dev2 -> QuickTypeComparator().compare(dev1, dev2!!) })
        // The filtered, sorted List is copied into an ArrayList to fit the signature; the input
        // list is not changed.
        val list = ArrayList<LocalDevInfo>()
        list.addAll(dev)
        return list
    }
}
