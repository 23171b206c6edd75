/*
 * Orders LocalDevInfo entries by the dev_type of their devListBean.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo

import java.util.Comparator

import kotlin.comparisons.compareValues

class DevListApiGetDefenseLocalDevListSortedBy<T> : Comparator<T> {
    /**
     * Both arguments are cast to LocalDevInfo, so any other element type throws
     * ClassCastException; compareValues puts null before non-null.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as LocalDevInfo).devListBean.dev_type, (b as LocalDevInfo).devListBean.dev_type)
}
