/*
 * Picks the music devices, those whose dev_type equals DeviceEnum.MUSIC.id or
 * DeviceEnum.AI_MUSIC.id, keeping input order.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum

import io.reactivex.functions.Function

object MusicListFunction : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {
    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        val list = ArrayList<LocalDevInfo>()
        it.filterTo(list) {
            it.devListBean.dev_type == DeviceEnum.MUSIC.id || it.devListBean.dev_type == DeviceEnum.AI_MUSIC.id
        }
        // Returns the filtered list itself, without a further copy; the input list is not changed.
        return list
    }
}
