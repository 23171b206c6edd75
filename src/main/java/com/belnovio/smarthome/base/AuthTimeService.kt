/*
 * Broadcasts a one-minute countdown to every subscriber. Each subscription adds its emitter to a
 * shared thread-safe list, and the single timer pushes the seconds left each second, then -1 when
 * it ends. Nothing is sent until timer.start() is called.
 */
package com.belnovio.smarthome.base

import android.os.CountDownTimer
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.CopyOnWriteArrayList

object AuthTimeService {
    val authTimeObservableEmitters = CopyOnWriteArrayList<ObservableEmitter<Long>>()
    fun getAuthTimeObservable(): Observable<Long> {

        return Observable.create { emitter ->
            // Every screen that subscribed gets the ticks, until its subscription is disposed.
            authTimeObservableEmitters.add(emitter)
            emitter.setCancellable { authTimeObservableEmitters.remove(emitter) }
        }
    }

    val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 59400 ms left gives 59.
            val time = millisUntilFinished / 1000
            authTimeObservableEmitters.forEach { it.onNext(time) }
        }

        override fun onFinish() {
            authTimeObservableEmitters.forEach { it.onNext(-1) }
        }
    }

}
