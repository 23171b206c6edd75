/*
 * Each access creates a new Observable whose subscription stores its emitter in
 * setTwoObservableEmitter, so other code can push integer lists to that subscriber.
 */
package com.belnovio.smarthome.module.user

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.ArrayList

object PersonSetObservable {
    var setTwoObservableEmitter: ObservableEmitter<ArrayList<Int>>? = null

    val setTwoObservable
        get() = Observable.create<ArrayList<Int>> {
            setTwoObservableEmitter = it
        }
}
