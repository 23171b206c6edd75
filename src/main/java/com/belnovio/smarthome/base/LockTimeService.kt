/*
 * Keeps a one-minute countdown per instance and sends the seconds left to its one subscriber each
 * second, then -1 at the end.
 */
package com.belnovio.smarthome.base

import android.os.CountDownTimer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class LockTimeService {

    var authTimeObservableEmitter: ObservableEmitter<Long>? = null
    fun getAuthTimeObservable(): Observable<Long> {
        return Observable.create {
            // Only one emitter is kept, so a later subscription replaces the earlier one, which
            // then gets no more ticks.
            authTimeObservableEmitter = it
        }
    }

    val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val time = millisUntilFinished / 1000
            authTimeObservableEmitter?.onNext(time)
        }

        override fun onFinish() {
            authTimeObservableEmitter?.onNext(-1)
        }
    }
}
