package cn.talrarix.sourdough.view

import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes

/**
 * Inflates the layout named by attribute [index], or [default], into [parent].
 */
fun TypedArray.resolveLayout(parent: ViewGroup, index: Int, @LayoutRes default: Int) {
    LayoutInflater.from(parent.context).inflate(getResourceId(index, default), parent, true)
}

/**
 * Shows the drawable of attribute [index] in [view], when the attribute is set and the layout has
 * the view.
 */
fun TypedArray.resolveDrawable(view: ImageView?, index: Int) {
    getDrawable(index)?.let { view?.setImageDrawable(it) }
}

/**
 * Shows the text of attribute [index] in [view], when the attribute is set and the layout has the
 * view.
 */
fun TypedArray.resolveText(view: TextView?, index: Int) {
    getText(index)?.let { view?.text = it }
}

/**
 * Shows the text of attribute [index] as the hint of [view], when the attribute is set.
 */
fun TypedArray.resolveHint(view: TextView?, index: Int) {
    getText(index)?.let { view?.hint = it }
}
