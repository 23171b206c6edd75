/*
 * Reads layout, icon and text from the VerticalImgTextView styleable, exactly as
 * VerticalImgTextView does. It also claims every touch event, so the icon and text children never
 * receive touches.
 */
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
            it.resolveLayout(this, R.styleable.VerticalImgTextView_VerticalImgTextView_layout, R.layout.view_ver_imgtext)

            it.resolveDrawable(findViewById<ImageView>(R.id.vTopIcon), R.styleable.VerticalImgTextView_VerticalImgTextView_icon)

            it.resolveText(findViewById<TextView>(R.id.vBottomText), R.styleable.VerticalImgTextView_VerticalImgTextView_text)
        }
    }

    /**
     * Returning true even for ACTION_DOWN sends each later event of the gesture to this view's own
     * onTouchEvent, so only listeners set on this layout respond to taps.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
