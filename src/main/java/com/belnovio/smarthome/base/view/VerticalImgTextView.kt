/*
 * An icon-over-text control set up from XML. The constructor reads the VerticalImgTextView
 * styleable and passes the layout attribute with view_ver_imgtext to resolveLayout, then sets the
 * vTopIcon drawable and the vBottomText text.
 */
package com.belnovio.smarthome.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnovio.smarthome.R

/**
 * @desc 垂直显示图标文字ui控件
 */
class VerticalImgTextView : LinearLayout {
    /**
     * If attrs is null nothing is resolved and the view stays empty. The id lookups come after
     * resolveLayout, so they search only the children present at that point.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.resolve(context, R.styleable.VerticalImgTextView) {
            it.resolveLayout(this, R.styleable.VerticalImgTextView_VerticalImgTextView_layout, R.layout.view_ver_imgtext)

            it.resolveDrawable(findViewById<ImageView>(R.id.vTopIcon), R.styleable.VerticalImgTextView_VerticalImgTextView_icon)

            it.resolveText(findViewById<TextView>(R.id.vBottomText), R.styleable.VerticalImgTextView_VerticalImgTextView_text)
        }
    }
}
