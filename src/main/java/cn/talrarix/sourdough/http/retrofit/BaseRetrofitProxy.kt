/*
 * Builds one Retrofit instance on first use, from the base URL, a replaceable converter factory
 * and its own lazily built OkHttpClient, and turns API interfaces into implementations through it.
 * The client gets a Stetho network interceptor and a logging interceptor, then whatever the
 * onBuildOkHttpClient hook adds. Because both are built on the first create call, factory and any
 * hook state must be set before then.
 */
package cn.talrarix.sourdough.http.retrofit

import cn.talrarix.sourdough.Sourdough
import com.facebook.stetho.okhttp3.StethoInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import kotlin.reflect.KClass

/**
 * 已实现Retrofit代理
 */
open class BaseRetrofitProxy(val baseUrl: String) {
  /**
   * 转换器工厂
   */
  open var factory: Converter.Factory = YaGsonConverterFactory()
  
  /**
   * Retrofit实例
   */
  private val retrofit: Retrofit by lazy {
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(factory)
        .addCallAdapterFactory(YaRxJava2CallAdapterFactory())
        .build()
  }
  
  /**
   * OkHttpClient实例
   */
  private val okHttpClient: OkHttpClient by lazy {
    // The hook runs after the built-in interceptors are added, so subclass interceptors come after
    // the logging one.
    OkHttpClient.Builder()
        .addNetworkInterceptor(StethoInterceptor())
        .addInterceptor(
            HttpLoggingInterceptor().apply {
              // The debug flag is read once, when the client is built, so later changes to it are
              // not seen.
              level = if (Sourdough.debug)
                HttpLoggingInterceptor.Level.BODY
              else
                HttpLoggingInterceptor.Level.NONE
            }
        )
        .also { onBuildOkHttpClient(it) }
        .build()
  }
  
  /**
   * 用于子类对构建的OkHttpClient做些扩展（比如添加请求拦截器处理token信息等）
   */
  open fun onBuildOkHttpClient(builder: OkHttpClient.Builder) = Unit
  
  /**
   * 创建一个api接口代理实现
   */
  open fun <T> create(clazz: Class<T>): T = retrofit.create(clazz)
  
  /**
   * 创建一个api接口代理实现
   */
  fun <T : Any> create(clazz: KClass<T>): T = create(clazz.java)
  
}
