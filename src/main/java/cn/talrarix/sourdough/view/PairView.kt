/*
 * Builds a two-line view of two TextViews inside a CustomLayout. With XML attributes, init
 * resolves the layout, defaulting to view_pair, and then fills vFirstText and vSecondText from the
 * first and second attributes. Without attributes it inflates view_pair. The lazy properties look
 * both children up once, after init has run.
 */
package cn.talrarix.sourdough.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.autolayout.CustomLayout

/**
 *
 * 两行布局
 *
 */
class PairView(context: Context, attrs: AttributeSet?) :
    CustomLayout(context, attrs) {

    val firstText: TextView by lazy {
        findViewById<TextView>(R.id.vFirstText)
    }

    val secondText: TextView by lazy {
        findViewById<TextView>(R.id.vSecondText)
    }

    init {
        if (null != attrs) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PairView)
            typedArray.resolveLayout(this, R.styleable.PairView_PairView_layout, R.layout.view_pair)
            typedArray.resolveText(findViewById<TextView>(R.id.vFirstText), R.styleable.PairView_PairView_first)
            typedArray.resolveText(findViewById<TextView>(R.id.vSecondText), R.styleable.PairView_PairView_second)
            typedArray.recycle()
        } else {
            // Passing this as the root attaches the inflated view_pair children to this view, so
            // later findViewById lookups can find them.
            View.inflate(context, R.layout.view_pair, this)
        }
    }
}
