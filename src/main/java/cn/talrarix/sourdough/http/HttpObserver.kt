/*
 * Builds RxJava observers for HTTP calls on top of SimpleObserver. Each error goes first to the
 * caller's handler, then to the application's shared handleHttpError.
 */
package cn.talrarix.sourdough.http

import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.rx.SimpleObserver
import io.reactivex.Observer

/**
 * 网络观测者
 */
internal object HttpObserver {
  @JvmStatic
  fun <T> with(nextAction: (T) -> Unit, errorAction: (Throwable) -> Unit): Observer<T> = SimpleObserver.with<T>(nextAction, {
    errorAction(it)
    // The caller's handler has already run; only a non-null error reaches the application.
    if (it != null) {
      BaseApplication.instance.handleHttpError(it)
    }
  })

  @JvmStatic
  fun <T> with(nextAction: (T) -> Unit): Observer<T> = with<T>(nextAction, { })
}
