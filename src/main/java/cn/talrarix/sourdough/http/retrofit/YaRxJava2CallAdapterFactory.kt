package cn.talrarix.sourdough.http.retrofit

import io.reactivex.Observable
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
    val adapter = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()).get(returnType, annotations, retrofit) as CallAdapter<Any, Any>
    return object : CallAdapter<Any, Any> {
      override fun responseType(): Type {
        return adapter.responseType()
      }

      override fun adapt(call: Call<Any>): Observable<*> {
        return (adapter.adapt(call) as Observable<*>).observeOn(AndroidSchedulers.mainThread())
      }
    }
  }

}
