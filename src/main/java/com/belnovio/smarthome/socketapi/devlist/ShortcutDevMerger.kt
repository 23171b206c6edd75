package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.BiFunction

internal object ShortcutDevMerger:
        BiFunction<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    /**
     * 合并默认快捷设备与缓存数据的快捷设备
     * @param t1 所有设备
     * @param t2 缓存的快捷贴
     */
    override fun apply(t1: ArrayList<LocalDevInfo>, t2: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()
        list.addAll(t1.filter { DeviceEnum.getDeviceType1(it.devListBean.dev_type) == "0D"}) //默认的快捷贴
        if(t2.size > 0) { //缓存中有快捷贴数据时，追加其中仍存在于设备列表的设备
            val devIds = t1.map { it.devListBean.dev_id }
            val shortcut = t2.filter { devIds.contains(it.devListBean.dev_id) && list.none { d -> d.devListBean.dev_id == it.devListBean.dev_id } }.distinct()
            // This overwrites the caller's t1 with the cached shortcuts; cached devices that
            // are already among the defaults are skipped.
            t1.clear()
            t1.addAll(shortcut)
            list.addAll(t1)
        }
        return list
    }
}
