/*
 * Detaches a view from its parent ViewGroup.
 */
package org.norvezo.kdroid.kandy.view

import android.view.View
import android.view.ViewGroup

/**
 * Yields null when the parent is missing or is not a ViewGroup.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun View.removeFromParent(): Unit? =
  parent?.takeIf { it is ViewGroup }?.let { it as ViewGroup }?.removeView(this)
