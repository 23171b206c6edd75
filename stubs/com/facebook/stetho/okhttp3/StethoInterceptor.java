// Stand-in for the Stetho OkHttp 3 interceptor (com.facebook.stetho.okhttp3), which no registry serves: written from this app's callers.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Network interceptor that passes every request through unchanged (no Stetho inspector here). */
public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
