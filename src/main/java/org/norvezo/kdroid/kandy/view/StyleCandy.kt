/*
 * Reads styled attributes from an AttributeSet and hands them to a callback.
 */
package org.norvezo.kdroid.kandy.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

inline fun AttributeSet.resolve(context: Context, attrs: IntArray, func: (TypedArray) -> Unit) {
  context.obtainStyledAttributes(this, attrs).run {
    func(this)
    // Runs after func returns, so the array must not be kept.
    recycle()
  }
}
