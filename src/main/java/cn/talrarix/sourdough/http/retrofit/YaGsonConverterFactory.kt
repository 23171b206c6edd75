/*
 * Serializes Retrofit request bodies and parses response bodies with the shared Json.gson
 * instance. A request value is written as UTF-8 JSON into an okio Buffer and sent as
 * application/json. A response is parsed as an ApiModel type built from the declared return type
 * with typeWith, and only its data is returned, so every response must arrive in that envelope.
 */
package cn.talrarix.sourdough.http.retrofit

import cn.talrarix.sourdough.http.ApiModel
import cn.talrarix.sourdough.http.Json
import cn.talrarix.sourdough.java.typeWith
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

class YaGsonConverterFactory : Converter.Factory() {

  @Suppress("UNCHECKED_CAST")
  override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
    val adapter = Json.gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
    return object : Converter<Any, RequestBody> {
      override fun convert(value: Any): RequestBody? {
        val buffer = Buffer()
        val writer = Json.gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8")))
        adapter.write(writer, value)
        // Closing the writer flushes the OutputStreamWriter into the buffer; reading the buffer
        // before this could drop pending characters.
        writer.close()
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString())
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, Any?> {
    val adapter = Json.gson.getAdapter(TypeToken.get(ApiModel::class.typeWith(type)))
    return object : Converter<ResponseBody, Any?> {
      override fun convert(value: ResponseBody): Any? {
        // use closes the response body even when parsing throws.
        value.use { return (adapter.fromJson(it.charStream()) as ApiModel<Any>).data }
      }
    }
  }

}
