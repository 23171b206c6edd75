/*
 * Builds a RelativeLayout from view_defense_item, fills its title and icon from XML attributes,
 * and keeps all touches for itself.
 */
package com.belnovio.smarthome.module.defense

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveDrawable
import com.belnovio.smarthome.base.view.resolveText

class DefenseModeView(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    init {
        inflateLayout(R.layout.view_defense_item)

        // With no XML attributes the title and icon keep the layout's defaults; styleable index 1
        // feeds the title and index 0 the icon.
        if (attributeSet != null) {
            context.obtainStyledAttributes(attributeSet, R.styleable.DefenseModeView).apply {
                resolveText(findViewById<TextView>(R.id.vTitle), 1)
                resolveDrawable(findViewById<ImageView>(R.id.vIcon), 0)
            }.recycle()
        }
    }

    /**
     * Returning true intercepts every touch, so child views never receive touch events and the
     * whole view reacts as one.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
