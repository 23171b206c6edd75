/*
 * Builds the converters for request and response bodies from the shared Gson instance. Requests
 * are serialized as their declared type. Responses are parsed as the MyApiModel envelope wrapped
 * around the expected type, and only its data is handed back.
 */
package com.belnovio.smarthome.base.http

import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.java.typeWith
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.bean.MyApiModel
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class MyYaGsonConverterFactory : Converter.Factory() {

    /**
     * The request adapter uses the parameter type directly, with no envelope around it.
     */
    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<Annotation>?, methodAnnotations: Array<Annotation>?, retrofit: Retrofit?): Converter<Any, RequestBody>? {
        return MyYaGsonRequestBodyConverter(Json.gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>)
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, Any>? {
        // A service returning Foo gets an adapter for MyApiModel parameterized with Foo through
        // typeWith.
        return MyYaGsonResponseBodyConverter(Json.gson.getAdapter(TypeToken.get(MyApiModel::class.typeWith(type))) as TypeAdapter<Any>)
    }
}
