package com.belnovio.smarthome.base

import android.os.CountDownTimer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object AuthTimeService {
    var authTimeObservableEmitter: ObservableEmitter<Long>? = null
    fun getAuthTimeObservable(): Observable<Long> {

        return Observable.create {
            // Only the latest subscriber's emitter is kept; an earlier subscriber stops getting
            // ticks.
            authTimeObservableEmitter = it
        }
    }

    val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left, rounded down: 59500 ms gives 59.
            val time = millisUntilFinished / 1000
            authTimeObservableEmitter?.onNext(time)
        }

        override fun onFinish() {
            // -1 marks that the 60-second countdown has ended.
            authTimeObservableEmitter?.onNext(-1)
        }
    }

}
