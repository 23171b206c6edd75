package com.belnovio.smarthome.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnovio.smarthome.R

class IntercepteVerticalImgTextView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.resolve(context, R.styleable.VerticalImgTextView) {
            it.resolveLayout(this, 1, R.layout.view_ver_imgtext)

            it.resolveDrawable(findViewById<ImageView>(R.id.vTopIcon), 0)

            it.resolveText(findViewById<TextView>(R.id.vBottomText), 2)
        }
    }

    /**
     * This always intercepts, so the inner icon and text never receive touches. Every event goes
     * to this view's own onTouchEvent instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
