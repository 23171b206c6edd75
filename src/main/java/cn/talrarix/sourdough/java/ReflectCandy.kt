/*
 * Reflection helpers that build a ParameterizedType by hand, read a superclass's type arguments,
 * and invoke a Method with optional arguments.
 */
package cn.talrarix.sourdough.java

import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlin.reflect.KClass

fun <T : Any> KClass<T>.typeWith(vararg args: Type) = object : ParameterizedType {

    override fun getRawType() = java

    override fun getActualTypeArguments() = args

    override fun getOwnerType() = null
}

/**
 * The cast fails unless the superclass is generic: for class A : B<String>(), this gives [String].
 */
fun <T : Any> KClass<T>.getTypeArgs() = (this.java.genericSuperclass as ParameterizedType).actualTypeArguments

fun <T : Any> T.invokeMethod(method: Method, args: Array<out Any>?) = if(args == null) method.invoke(this) else method.invoke(this, *args)
