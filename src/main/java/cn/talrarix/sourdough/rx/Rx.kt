/*
 * Runs a block on the Android main thread: an empty Observable only completes, so func runs once
 * there.
 */
package cn.talrarix.sourdough.rx

import io.reactivex.Observable

object Rx {
  fun onMainThread(func: () -> Unit) {
    Observable.empty<Any>().observeOnMainThread(object : EmptyObserver<Any>() {
      override fun onComplete() {
        func()
      }
    })
  }
}
