/*
 * Builds an action item from an icon and a text inside a CustomLayout. With XML attributes, init
 * resolves the layout, defaulting to item_view, and then applies the icon and text attributes to
 * the vIcon and vText children. Without attributes it inflates item_view directly. The icon and
 * text properties look those children up once, on first access.
 */
package cn.talrarix.sourdough.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.autolayout.CustomLayout

/**
 *
 * 淘面的操作项
 *
 */
class ItemView(context: Context, attrs: AttributeSet?) :
    CustomLayout(context, attrs) {

    val icon: ImageView by lazy {
        findViewById<ImageView>(R.id.vIcon)
    }

    val text: TextView by lazy {
        findViewById<TextView>(R.id.vText)
    }

    init {
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView)
            typedArray.resolveLayout(this, R.styleable.ItemView_ItemView_layout, R.layout.item_view)
            typedArray.resolveDrawable(findViewById<ImageView>(R.id.vIcon), R.styleable.ItemView_ItemView_icon)
            typedArray.resolveText(findViewById<TextView>(R.id.vText), R.styleable.ItemView_ItemView_text)
            // Recycled only after all three attributes are read, because a TypedArray must not be
            // used after recycle.
            typedArray.recycle()
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_view, this, true)
        }
    }
}
