/*
 * Orders device beans by dev_type via compareValues, null first; non-bean elements fail the cast.
 */
package com.belnovio.smarthome.socketapi.devlist

import com.belnovio.smarthome.bean.device.DevListResult

class OriginalDevTypeComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DevListResult.DevListBean).dev_type, (o2 as DevListResult.DevListBean).dev_type)
    }
}
