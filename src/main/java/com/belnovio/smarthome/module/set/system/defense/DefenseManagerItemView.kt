/*
 * Builds a compound row by inflating its own layout into this RelativeLayout. When an AttributeSet
 * is present, it reads the DefenseManagerView styleable to set the title text and the icon
 * drawable.
 */
package com.belnovio.smarthome.module.set.system.defense

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveDrawable
import com.belnovio.smarthome.base.view.resolveText

class DefenseManagerItemView(context: Context, attributeSet: AttributeSet?)
    : RelativeLayout(context, attributeSet) {

    init {
        inflateLayout(R.layout.view_defense_manager_item)

        // A view created in code without attributes keeps the title and icon from the layout.
        attributeSet?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.DefenseManagerView)
            val tvTitle = findViewById<TextView>(R.id.vTitle)
            array.resolveText(tvTitle, R.styleable.DefenseManagerView_DefenseManagerView_title)

            val ivIcon = findViewById<ImageView>(R.id.vIcon)
            array.resolveDrawable(ivIcon, R.styleable.DefenseManagerView_DefenseManagerView_icon)

            // The TypedArray is recycled only after both values are read, and it must not be used
            // afterwards.
            array.recycle()
        }
    }
}
