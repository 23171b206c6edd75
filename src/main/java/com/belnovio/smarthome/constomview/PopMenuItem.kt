/*
 * Custom row view that inflates the popup-menu item layout into itself and fills its icon and text
 * from the PopMenuItem XML attributes.
 */
package com.belnovio.smarthome.constomview

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveDrawable
import com.belnovio.smarthome.base.view.resolveText

import kotlinx.android.synthetic.main.view_popupmenu_item.view.*

class PopMenuItem(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    init {
        inflateLayout(R.layout.view_popupmenu_item)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.PopMenuItem)
        array.resolveDrawable(vImag, R.styleable.PopMenuItem_PopMenuItem_icon)
        array.resolveText(vText, R.styleable.PopMenuItem_PopMenuItem_text)
        // The TypedArray is recycled only after both attributes are read, because
        // obtainStyledAttributes hands out an instance meant for reuse.
        array.recycle()
    }
}
