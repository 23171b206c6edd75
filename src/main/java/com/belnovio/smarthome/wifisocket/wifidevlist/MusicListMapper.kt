/*
 * Picks out LocalDevInfo entries whose exact device type is the MUSIC or AI_MUSIC id. It matches
 * full ids rather than category codes and returns the matches in input order in a new list.
 */
package com.belnovio.smarthome.wifisocket.wifidevlist

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.info.DeviceEnum
import io.reactivex.functions.Function

private object MusicListMapper : Function<ArrayList<LocalDevInfo>, ArrayList<LocalDevInfo>> {

    override fun apply(it: ArrayList<LocalDevInfo>): ArrayList<LocalDevInfo> {
        return ArrayList<LocalDevInfo>().apply {
            addAll(it.filter {
                val devType = it.devListBean.dev_type
                devType == DeviceEnum.MUSIC.id || devType == DeviceEnum.AI_MUSIC.id
            })
        }
    }

}
