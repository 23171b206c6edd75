/*
 * Keeps the devices usable as scene steps and returns them in a new ArrayList, in input order.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

/**
 * 场景联动设备过滤 Filter
 * Keeps type "01" devices except free stickers, types 04, 05, 0B, 08 and subtype 0202.
 */
internal object SceneStepDevFilter: Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(t: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()
        // The free-sticker exclusion applies only to the "01" branch. "0202" is tested with
        // getDeviceType2, while every other code uses getDeviceType1. Unlike the quick filters,
        // nothing here sorts the result.
        val trueDevs = t.filter {
            (DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "01"
                    && it.devListBean.dev_type != DeviceEnum.FREE_STICKERS.id)
                || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "04"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "05"
                    || DeviceEnum.getDeviceType2(it.devListBean.dev_type) == "0202"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0B"
                    || DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "08"
        }
        list.addAll(trueDevs)
        return list
    }
}
