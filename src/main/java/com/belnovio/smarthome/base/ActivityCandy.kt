package com.belnovio.smarthome.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlin.jvm.java
import kotlin.reflect.KClass

fun <A : Activity> KClass<A>.start(
    context: Context,
    func: Intent.() -> Unit = {}
) {
    val intent = Intent(context, java)
    // The block runs before startActivity, so extras or flags set there reach the launched
    // activity.
    intent.func()
    context.startActivity(intent)
}

/**
 * The same as [KClass.start], called with the class as its first argument.
 */
@JvmName("startActivity")
fun <A : Activity> start(cls: KClass<A>, context: Context, func: Intent.() -> Unit = {}) = cls.start(context, func)
