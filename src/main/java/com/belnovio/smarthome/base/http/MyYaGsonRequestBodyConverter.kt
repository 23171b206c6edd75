/*
 * Serializes a request object to UTF-8 JSON in memory and wraps the bytes as a JSON request body.
 */
package com.belnovio.smarthome.base.http

import cn.talrarix.sourdough.http.Json
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset

internal class MyYaGsonRequestBodyConverter constructor(private val adapter: TypeAdapter<Any>) : Converter<Any, RequestBody> {

    override fun convert(value: Any?): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8"))
        val jsonWriter = Json.gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the buffered writer into the buffer, and without it the byte string
        // could be cut short.
        jsonWriter.close()
        // The body is built from a complete byte string, so it can be sent more than once.
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString())
    }

}
