/*
 * Sends one fixed code string with a brand field through the get_onekey_lid socket API, and hands
 * the caller the Observable from fetch.
 */
package com.belnovio.smarthome.socketapi.test

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import io.reactivex.Observable

object TestApi : SocketApi() {
    override val api: String = "get_onekey_lid"

    /**
     * The send call is subscribed with RxSafeObserver before fetch() is called, so the request is
     * made first. The caller only sees the Observable from fetch().
     */
    fun send(): Observable<Any> {
        send(mapOf(
                "code" to "004017003414012B026200290020002900DB042800BA09290000002500FFFFFFFFFFFFFFFF012211122112222222222212222221212212322222222222221222222222222222221401221112211222222222221222222111221232222222222222222222222122222212150000F0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000057600",
                "brand" to "格力"
        )).subscribe(RxSafeObserver())
        return fetch()
    }
}
