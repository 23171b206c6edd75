/*
 * An Observer that ignores every callback, open so that subclasses override only the events they
 * need.
 */
package cn.talrarix.sourdough.rx

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 一个空的观察者
 */
open class EmptyObserver<T> : Observer<T> {
  override fun onError(e: Throwable) {

  }

  override fun onComplete() {

  }

  override fun onSubscribe(d: Disposable) {

  }

  override fun onNext(t: T) {

  }
}
