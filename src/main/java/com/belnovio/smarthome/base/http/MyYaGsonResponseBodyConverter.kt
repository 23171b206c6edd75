/*
 * Reads the whole response as the envelope and returns only its data, which may be null.
 */
package com.belnovio.smarthome.base.http

import com.google.gson.TypeAdapter
import com.belnovio.smarthome.bean.MyApiModel
import kotlin.io.use
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Unwraps the fixed response structure and returns only its data.
 */
internal class MyYaGsonResponseBodyConverter constructor(private val adapter: TypeAdapter<Any>) : Converter<ResponseBody, Any> {

    override fun convert(body: ResponseBody): Any? {
        // Closes the response body even when parsing throws.
        body.use {
            return (body.charStream().let {
                // The cast holds because the factory builds this adapter for the MyApiModel
                // envelope type.
                adapter.fromJson(it) as MyApiModel<Any>
            }).data
        }
    }

}
