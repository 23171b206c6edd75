/*
 * Holds the app-wide online flag and exposes it as Rx streams.
 */
package com.belnovio.smarthome.utils.netstate

import android.content.Context

import cn.talrarix.sourdough.etc.ALog

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object YaNetwork {
    var isOnline = false
        set(value) {
            field = value
            // Every assignment is pushed to subscribers, even when the value has not changed.
            onlineSubject.onNext(value)
            ALog.d("YaNetwork - online: $value")
        }

    private val onlineSubject = BehaviorSubject.createDefault(false)

    fun isNetSuccess(context: Context): Observable<Boolean> {
        val observable = Observable.create<Boolean> {
            it.onNext(NetUtils.isNetworkConnected(context) and NetUtils.ping())
        }
        return observable
    }
    fun online(): Observable<Boolean> {
        // Subscribers get the subject's latest value plus a snapshot of isOnline, then every later
        // change.
        return onlineSubject.mergeWith(Observable.just(isOnline))
    }
}
