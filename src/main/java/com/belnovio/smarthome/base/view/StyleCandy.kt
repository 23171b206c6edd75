/*
 * Obtains styled attributes for this set, passes them to func, and then recycles the TypedArray,
 * so func must not keep it after it returns.
 */
package com.belnovio.smarthome.base.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

inline fun AttributeSet.resolve(
    context: Context, attrs: IntArray, func: (TypedArray) -> Unit
) {
    context.obtainStyledAttributes(this, attrs).run {
        func(this)
        recycle()
    }
}
