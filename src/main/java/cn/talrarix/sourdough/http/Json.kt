/*
 * Keeps one lazily created Gson for the parse and stringify helpers. The reified parse keeps the
 * full generic type through an anonymous TypeToken, so lists and maps keep their element types.
 */
package cn.talrarix.sourdough.http

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Json 工具
 */
internal object Json {
  /**
   * Created on first use, then shared by every later call.
   */
  val gson: Gson by lazy {
    Gson()
  }

  fun <T> parse(json: String, cls: Class<T>): T = gson.fromJson<T>(json, cls)

  fun <T> parse(json: String, type: Type): T = gson.fromJson<T>(json, type)

  fun <T> stringify(obj: T): String = gson.toJson(obj)

  inline fun <reified T> parse(json : String) : T {
    @Suppress("DEPRECATION")
    return parse<T>(json, object : TypeToken<T>() {}.type)
  }

  /**
   * 使用 json 字符串生成对象集合
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> parseArrayList(json: String, clazz: Class<T>): ArrayList<T> {
    // Builds the type ArrayList of clazz, so Gson decodes each element as clazz rather than as a
    // generic map.
    val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz)
    val lstType = if (type != null) {
      type
    } else throw TypeCastException("null cannot be cast to non-null type java.lang.reflect.Type")
    return Gson().fromJson<Any>(json, lstType) as ArrayList<T>
  }
}
