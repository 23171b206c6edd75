/*
 * Builds Observers from lambdas, sending both upstream errors and exceptions thrown by nextAction
 * to errorAction, then printing the stack trace inside whenDebug.
 */
package cn.talrarix.sourdough.rx

import cn.talrarix.sourdough.etc.whenDebug

import io.reactivex.Observer

object SimpleObserver {
  @JvmStatic
  fun <T> with(nextAction: (T) -> Unit): Observer<T> {
    // With this form, errors reach only the whenDebug printout.
    return with(nextAction, {

    })
  }

  @JvmStatic
  fun <T> with(nextAction: (T) -> Unit, errorAction: (Throwable) -> Unit): Observer<T> {
    return object : EmptyObserver<T>() {
      override fun onNext(t: T) {
        try {
          nextAction(t)
        } catch (ex: Exception) {
          // Only Exception is caught, not Error; onError is called on this observer, and because
          // the Disposable is ignored, upstream keeps emitting.
          onError(ex)
        }
      }

      override fun onError(e: Throwable) {
        errorAction(e)
        whenDebug {
          e.printStackTrace()
        }
      }
    }
  }
}
