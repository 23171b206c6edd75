/*
 * Configures the shared HTTP client with persistent cookies and a uuid header, and uses the
 * envelope-unwrapping JSON converter for bodies.
 */
package com.belnovio.smarthome.base.http

import cn.talrarix.sourdough.http.retrofit.BaseRetrofitProxy
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.belnovio.smarthome.app.App
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Invocation

open class MySimpleRetrofitProxy(baseUrl: String) : BaseRetrofitProxy(baseUrl) {

    /**
     * Replaces the base converter so that every response is read through the data envelope.
     */
    override var factory: Converter.Factory = MyYaGsonConverterFactory()

    override fun onBuildOkHttpClient(builder: OkHttpClient.Builder) {
        super.onBuildOkHttpClient(builder)

        // Cookies are kept in shared preferences through the application context, so sessions last
        // across restarts.
        builder.cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(App.instance.applicationContext)))
        // Services without @NoUuid carry the user's id as the uuid header.
        builder.addInterceptor { chain ->
            val request = chain.request()
            // Retrofit tags its own calls with an Invocation, and requests without one go out
            // unchanged.
            val service = request.tag(Invocation::class.java)?.method()?.declaringClass
            // NoUuid targets classes, so the check is made on the service interface, not on the
            // method.
            chain.proceed(if (service == null || service.isAnnotationPresent(NoUuid::class.java)) request
                    else request.newBuilder().addHeader("uuid", RetrofitHelper.uuid).build())
        }
    }
}
