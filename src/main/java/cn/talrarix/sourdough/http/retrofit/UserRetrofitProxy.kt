/*
 * Wraps every API interface so that each call runs with login state. If userId and appSecret are
 * set and no login is pending, the call runs directly, and it logs in again and retries when the
 * server reports code 1042. Otherwise it logs in first and then runs. refreshToken shares one
 * login among concurrent callers by queuing their emitters. An interceptor puts userId into the
 * URL and signs each request with a timestamp, a nonce and appSecret.
 */
package cn.talrarix.sourdough.http.retrofit

import cn.talrarix.sourdough.coder.HexAESCoder
import cn.talrarix.sourdough.coder.MD5
import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.http.ApiModel
import cn.talrarix.sourdough.http.HttpObserver
import cn.talrarix.sourdough.http.LoginResult
import cn.talrarix.sourdough.java.invokeMethod
import cn.talrarix.sourdough.java.newProxy
import cn.talrarix.sourdough.etc.ALog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.util.Random
import java.util.regex.Pattern

/**
 * 用户Retrofit
 */
abstract class UserRetrofitProxy(
  baseUrl: String,
  private val userSeg: String,
  private val appId: String,
  private val aesCoder: HexAESCoder
) : BaseRetrofitProxy(baseUrl) {
  
  private val random: Random by lazy { SecureRandom() }
  
  internal var userId: String = ""
  internal var appSecret: String = ""
  private var expire: Long = System.currentTimeMillis()
  
  internal var loginObserverList: MutableList<ObservableEmitter<Int>> = mutableListOf()
  
  /**
   * Every interface method must return an Observable, because the wrapped result is cast to one.
   */
  override fun <T> create(clazz: Class<T>): T {
    return super.create(clazz)!!.newProxy { method, args ->
      val function = {
        this.invokeMethod(method, args) as Observable<*>
      }
      
      ALog.e("userId = $userId")
      
      // A non-empty list means a login is in flight, so the call joins that login instead of using
      // the old credentials.
      if (loginObserverList.isEmpty() && userId.isNotEmpty() && appSecret.isNotEmpty())
        function().retryWhen { flowable ->
          flowable.flatMap {
            // Only code 1042 triggers a login, and retryWhen resubscribes the call after it
            // succeeds. Any other error ends the call.
            if (it is ApiModel.CodeException && it.code == 1042) refreshToken()
            else Observable.error(it)
          }
        }
      else refreshToken().flatMap { function() }
    }
  }
  
  /**
   * 登录方法的实现
   */
  protected abstract fun login(): Observable<LoginResult>
  
  /**
   * 解析登录结果
   */
  internal fun resolveLoginResult(loginResult: LoginResult) {
    userId = loginResult.userId
    // The token arrives encrypted; its decrypted form becomes the secret used in each request
    // signature.
    appSecret = aesCoder.decrypt(loginResult.token)
    // Converts seconds to milliseconds, for example 3600 becomes 3600000.
    expire = loginResult.expire * 1000L
  }
  
  /**
   * 刷新两个参数
   */
  internal fun refreshToken(): Observable<Int> {
    return Observable.create { it: ObservableEmitter<Int> ->
      synchronized(loginObserverList) {
        // The first caller starts the login; later callers are only queued (see the else branch)
        // and are served by that same login.
        if (loginObserverList.isEmpty()) {
          loginObserverList.add(it)
          login()
              .doOnError { error ->
                synchronized(loginObserverList) {
                  loginObserverList.forEach { it.onError(error) }
                  loginObserverList.clear()
                }
              }
              .subscribe(HttpObserver.with { result: LoginResult ->
                resolveLoginResult(result)
                
                synchronized(loginObserverList) {
                  // Each waiter gets its queue index (0 for the one that started the login) and
                  // then completes. Clearing the list lets the next refresh start a new login.
                  loginObserverList.forEachIndexed { index, emitter ->
                    emitter.onNext(index)
                    emitter.onComplete()
                  }
                  loginObserverList.clear()
                }
              })
        } else {
          loginObserverList.add(it)
        }
      }
    }
  }
  
  override fun onBuildOkHttpClient(builder: OkHttpClient.Builder) {
    super.onBuildOkHttpClient(builder)
    builder.addInterceptor { chain ->
      val request = chain.request()
      
      val ts = System.currentTimeMillis() / 1000
      val nonce = random.nextLong().toString()
      
      // The regex inserts userId after the user segment and keeps any following slash. With
      // userSeg "u" and userId "42", "/u/info" becomes "/u/42/info".
      chain.proceed(
          request
              .newBuilder()
              .url(Pattern
                  .compile("/$userSeg(/|\$)")
                  .matcher(request.url().toString())
                  .replaceAll("/$userSeg/$userId$1"))
              .addHeader("Accept", "application/json")
              .addHeader("appid", appId)
              .addHeader("timestamp", "$ts")
              .addHeader("sign", MD5.encrypt(appId + ts + nonce + appSecret))
              .addHeader("uuid", userId)
              .addHeader("nonce", nonce)
              .addHeader("appver", BaseApplication.instance.packageInfo.versionCode.toString())
              .build()
      )
    }
  }
  
}
