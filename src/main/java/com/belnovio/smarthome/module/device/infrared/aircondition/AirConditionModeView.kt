/*
 * A compound view that inflates the air conditioner mode layout, which holds an icon-over-text
 * VerticalImgTextView and a dot indicator. XML attributes set the starting icon, label and dot
 * visibility. The public setters change these later and look up the child views again on each
 * call.
 */
package com.belnovio.smarthome.module.device.infrared.aircondition

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.VerticalImgTextView
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveDrawable
import com.belnovio.smarthome.base.view.resolveText

/**
 * 模式选择空调模式布局
 */
class AirConditionModeView
constructor(context: Context,attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    init {
        inflateLayout(R.layout.view_air_conditioner_mode)
        attributeSet?.let {
            // The indices below are positions in the R.styleable.AirConditionModeView array: 0 is
            // the icon, 1 the dot flag and 2 the label.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.AirConditionModeView)
            typedArray.resolveDrawable(findViewById<VerticalImgTextView>(R.id.vAirMode).findViewById<ImageView>(R.id.vTopIcon), 0)
            typedArray.resolveText(findViewById<VerticalImgTextView>(R.id.vAirMode).findViewById<TextView>(R.id.vBottomText), 2)
            // If the dot attribute is missing it defaults to false, so the dot starts invisible
            // but still takes up layout space.
            typedArray.getBoolean(1,false).let { isVisible->
                findViewById<ImageView>(R.id.vDot).visibility = if(isVisible)View.VISIBLE else View.INVISIBLE
            }
            // Recycling hands the typed array back, so it must not be read after this line.
            typedArray.recycle()
        }
    }

    fun dotIsVisible(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the surrounding layout from shifting when the dot is
        // toggled.
        findViewById<ImageView>(R.id.vDot).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    fun setImageDrawable(@DrawableRes ids:Int) {
        findViewById<VerticalImgTextView>(R.id.vAirMode).findViewById<ImageView>(R.id.vTopIcon).setImageResource(ids)
    }

    fun setTextString(@StringRes ids:Int) {
        findViewById<VerticalImgTextView>(R.id.vAirMode).findViewById<TextView>(R.id.vBottomText).setText(ids)
    }

    // The whole view handles touches, children never receive them
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

}
