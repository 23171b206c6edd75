/*
 * Orders LocalDevInfo by the natural order of dev_type through compareValues, which puts a null
 * value before any non-null one.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.LocalDevInfo

import kotlin.comparisons.compareValues

/**
 * Device info comparator by device type.
 */
class QuickControlTypeComparator : Comparator<LocalDevInfo> {
    override fun compare(o1: LocalDevInfo, o2: LocalDevInfo): Int {
        return compareValues(o1.devListBean.dev_type, o2.devListBean.dev_type)
    }
}
