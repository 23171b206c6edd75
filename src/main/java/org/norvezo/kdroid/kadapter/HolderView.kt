package org.norvezo.kdroid.kadapter

import android.view.View
import android.widget.FrameLayout

/**
 * A row of a [KAdapter]: it holds [view] and shows one item in it through [convert].
 */
abstract class HolderView<D>(val view: View) : FrameLayout(view.context) {
    init {
        addView(view)
    }

    abstract fun convert(data: D, position: Int)
}
