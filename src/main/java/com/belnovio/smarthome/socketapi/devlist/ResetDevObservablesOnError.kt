/*
 * On error, clears DevListApi's status, timing-socket and original-list fields so later requests
 * start from null.
 */
package com.belnovio.smarthome.socketapi.devlist

import io.reactivex.functions.Consumer

internal object ResetDevObservablesOnError : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        DevListApi.devStatusObservable = null
        DevListApi.timingSocketObservable = null
        DevListApi.originaldevList = null
    }
}
