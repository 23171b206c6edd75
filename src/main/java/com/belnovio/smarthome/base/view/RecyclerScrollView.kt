/*
 * A ScrollView that takes a vertical drag away from its children once the finger has moved more
 * than the system touch slop since ACTION_DOWN. Smaller moves are left to ScrollView's own
 * interception. touch keeps the raw Y of the last down, and every constructor fills slop.
 */
package com.belnovio.smarthome.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import kotlin.math.abs

class RecyclerScrollView : ScrollView {
    private var slop = 0
    private var touch = 0

    constructor(context: Context) : super(context) {
        setSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setSlop(context)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // rawY is in screen coordinates, so this view's scrolling does not shift it. With
                // slop 24 and a down at 500, a move to 530 (30 > 24) is intercepted, while 520
                // (20) falls through to super.
                if (abs(ev.rawY.toInt() - touch) > slop) {
                    return true
                }
            }
            MotionEvent.ACTION_DOWN -> touch = ev.rawY.toInt()
        }
        return super.onInterceptTouchEvent(ev)
    }

    private fun setSlop(context: Context) {
        slop = ViewConfiguration.get(context).scaledTouchSlop
    }
}
