/*
 * Turns a blocking InputStream into an Observable of byte chunks, read on the subscribing thread
 * until the stream ends, the subscriber disposes or an exception is thrown.
 */
package cn.talrarix.sourdough.io

import io.reactivex.Observable
import java.io.InputStream

object RxStream {
  fun read(stream: InputStream, step: Int = 1024): Observable<ByteArray> {
    return Observable.create<ByteArray> {
      try {
        val bs = ByteArray(step)
        while (!it.isDisposed) {
          val len = stream.read(bs)
          when {
            // read returns -1 at end of stream; 0 is also treated as the end, so a step of 0
            // completes at once.
            len <= 0 -> return@create it.onComplete()
          }
          // bs is reused on every read, so each chunk is a fresh copy trimmed to len.
          it.onNext(bs.copyOf(len))
        }
      } catch (e: Exception) {
        it.onError(e)
      }
    }
  }
}
