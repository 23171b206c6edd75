/*
 * Wraps one lazily created Gson for parsing and serializing. The companion is itself a Json, so
 * Json.parse<T>(text) works without an instance; reified generics build the full Type through a
 * TypeToken subclass.
 */
package com.belnovio.smarthome.base

import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

open class Json {

    val gson by lazy {
        Gson()
    }

    fun <T> parse(json: String, type: Type): T {
        return gson.fromJson(json, type)
    }

    inline fun <reified T> parse(json: String): T {
        return parse(json, type<T>())
    }

    fun <T> stringify(obj: T): String {
        return gson.toJson(obj)
    }

    companion object : Json() {

        inline fun <reified T> type(): Type = object : TypeToken<T>() {}.type

        fun <T> parseArrayList(json: String, clazz: Class<T>): ArrayList<T> {
            // Builds ArrayList<clazz> as a Type, so Gson fills the list with clazz objects rather
            // than maps.
            val type = `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz) as Type
            return Gson().fromJson<Any>(json, type) as ArrayList<T>
        }
    }
}
