/*
 * Adds layout inflation and toast helpers as extension functions, with plain top-level twins under
 * their own JVM names for Java callers.
 */
package org.norvezo.kdroid.kandy.etc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes

/**
 * Inflates [res] into this group (attached unless [attachToRoot] is false) and returns the root.
 */
fun ViewGroup.inflateLayout(@LayoutRes res: Int, attachToRoot: Boolean = true): View =
        LayoutInflater.from(context).inflate(res, this, attachToRoot)

/**
 * The JvmName stops this from clashing with the extension above, which compiles to the same Java
 * signature.
 */
@JvmName("inflateLayoutInto")
fun inflateLayout(parent: ViewGroup, @LayoutRes res: Int, attachToRoot: Boolean): View =
        parent.inflateLayout(res, attachToRoot)

/**
 * Shows the toast at once and returns it, so callers can still cancel it.
 */
fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(this, text, duration).apply { show() }

fun View.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast = context.toast(text, duration)

@JvmName("toastIn")
fun toast(context: Context, text: CharSequence, duration: Int): Toast = context.toast(text, duration)
