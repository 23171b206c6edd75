/*
 * A compound row that inflates a title and content layout and fills both TextViews from the view's
 * title and content XML attributes.
 */
package com.belnovio.smarthome.module.set.system.timing

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveText

class TimingDataItemView(context: Context,attributeSet:AttributeSet) : RelativeLayout(context, attributeSet) {
    init {
        inflateLayout(R.layout.view_timing_data_item)
        // The TypedArray stays open for both resolveText calls and is recycled only after they
        // finish.
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.TimingDataItemView)
        array.resolveText(findViewById<TextView>(R.id.vTitleText),R.styleable.TimingDataItemView_TimingDataItemView_title)
        array.resolveText(findViewById<TextView>(R.id.vContentText),R.styleable.TimingDataItemView_TimingDataItemView_content)
        array.recycle()
    }
}
