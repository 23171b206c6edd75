/*
 * Forwards view inflation and TypedArray attribute reads one-to-one, passing every argument
 * through unchanged and returning the delegate's result; attachToRoot defaults to true in both
 * inflate forms.
 */
package com.belnovio.smarthome.base.view

import android.content.res.TypedArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import cn.talrarix.sourdough.view.resolveDrawable as sourdoughResolveDrawable
import cn.talrarix.sourdough.view.resolveHint as sourdoughResolveHint
import cn.talrarix.sourdough.view.resolveLayout as sourdoughResolveLayout
import cn.talrarix.sourdough.view.resolveText as sourdoughResolveText
import org.norvezo.kdroid.kandy.etc.inflateLayout as kdroidInflateLayout

/**
 * The app's views call these from base.view; the work is done by kdroid's and sourdough's
 * helpers of the same names.
 */
fun ViewGroup.inflateLayout(@LayoutRes res: Int, attachToRoot: Boolean = true): View =
    kdroidInflateLayout(res, attachToRoot)

/**
 * The extension above and this function both compile to the JVM signature (ViewGroup, int,
 * boolean), so this one needs its own JVM name to avoid a clash.
 */
@JvmName("inflateLayoutInto")
fun inflateLayout(parent: ViewGroup, @LayoutRes res: Int, attachToRoot: Boolean = true): View =
    kdroidInflateLayout(parent, res, attachToRoot)

fun TypedArray.resolveLayout(parent: ViewGroup, index: Int, @LayoutRes default: Int) =
    sourdoughResolveLayout(parent, index, default)

/**
 * The resolve helpers take a nullable view and hand it, with the attribute index, straight to the
 * delegate.
 */
fun TypedArray.resolveDrawable(view: ImageView?, index: Int) = sourdoughResolveDrawable(view, index)

fun TypedArray.resolveText(view: TextView?, index: Int) = sourdoughResolveText(view, index)

fun TypedArray.resolveHint(view: TextView?, index: Int) = sourdoughResolveHint(view, index)
