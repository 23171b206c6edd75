/*
 * Orders device beans by sortIndex via compareValues, where a null sorts before any value; passing
 * anything but a DevListBean throws ClassCastException.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult

class OriginalSortIndexComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val sortIndex1 = (o1 as DevListResult.DevListBean).sortIndex
        val sortIndex2 = (o2 as DevListResult.DevListBean).sortIndex
        return compareValues(sortIndex1, sortIndex2)
    }
}
