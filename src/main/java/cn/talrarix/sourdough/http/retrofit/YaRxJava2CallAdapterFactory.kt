/*
 * Wraps the standard RxJava2 call adapter so the Retrofit calls it handles are subscribed on the
 * io scheduler and deliver results on the Android main thread. get delegates to a
 * RxJava2CallAdapterFactory built with Schedulers.io(). adapt adds observeOn to whatever reactive
 * type the delegate returns.
 */
package cn.talrarix.sourdough.http.retrofit

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class YaRxJava2CallAdapterFactory : CallAdapter.Factory() {

  @Suppress("UNCHECKED_CAST")
  override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
    // A new delegate factory is built on every lookup; if it declines the return type, null is
    // returned so Retrofit can try the next factory.
    val adapter = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()).get(returnType, annotations, retrofit) as? CallAdapter<Any, Any> ?: return null
    return object : CallAdapter<Any, Any> {
      override fun responseType(): Type {
        return adapter.responseType()
      }

      override fun adapt(call: Call<Any>): Any {
        val result = adapter.adapt(call)
        // Each RxJava2 type declares its own observeOn with no shared supertype, so each needs its
        // own branch; other results pass through unchanged.
        return when (result) {
          is Observable<*> -> result.observeOn(AndroidSchedulers.mainThread())
          is Single<*> -> result.observeOn(AndroidSchedulers.mainThread())
          is Flowable<*> -> result.observeOn(AndroidSchedulers.mainThread())
          is Maybe<*> -> result.observeOn(AndroidSchedulers.mainThread())
          is Completable -> result.observeOn(AndroidSchedulers.mainThread())
          else -> result
        }
      }
    }
  }

}
