package cn.talrarix.sourdough.http

import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * 使用指定的 Type 解析对象
 */
internal fun <T> Type.fromJson(json: String): T = Json.parse(json, this)

/**
 * 使用指定的 KClass 解析对象
 */
internal fun <T : Any> KClass<T>.fromJson(json: String): T = Json.parse(json, this.java)

/**
 * 把任意对象转成 Json 字符串
 */
internal fun <T : Any> T.toJson(): String = Json.stringify(this)

/**
 * 把任意对象转成 Json 字符串
 */
@JvmName("toJsonOf")
internal fun toJson(obj: Any?): String = Json.stringify(obj)

/**
 * 解析对象；空字符串得到 null
 */
@JvmName("fromJsonOrNull")
internal inline fun <reified T> fromJson(json: String): T? = Json.parse<T?>(json)

/**
 * 解析对象
 */
internal inline fun <reified T> String.fromJson(): T = Json.parse<T>(this)

/**
 * 使用指定的 KClass 解析对象
 */
@JvmName("fromJsonOf")
internal fun <T : Any> fromJson(cls: KClass<T>, json: String): T = Json.parse(json, cls.java)
