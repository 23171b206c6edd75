/*
 * Kotlin extensions that deliver an Observable's events on the Android main thread, either by
 * returning the shifted Observable or by subscribing an observer directly.
 */
package cn.talrarix.sourdough.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers

fun <T> Observable<T>.observeOnMainThread(): Observable<T> {
  return this.observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.observeOnMainThread(observer: Observer<T>) {
  this.observeOnMainThread().subscribe(observer)
}
