/*
 * Draws an on/off indicator from the view_device_base_on_off layout. setState shows exactly one of
 * the two lines, and only the matching label is orange; the other label keeps the plain line
 * color.
 */
package com.belnovio.smarthome.module.device.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout

import kotlinx.android.synthetic.main.view_device_base_on_off.view.*

class DevBaseOnOffView : RelativeLayout {
    // The init block runs before the secondary constructor body, so the layout's views already
    // exist whenever setState is called.
    init {
        inflateLayout(R.layout.view_device_base_on_off)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {


    }


    fun setState(isOpen: Boolean) {
        vLineON.visibility = if (isOpen) View.VISIBLE else View.GONE
        vLineOFF.visibility = if (isOpen) View.GONE else View.VISIBLE
        vOnText.setTextColor(ActivityCompat.getColor(context, if (isOpen) R.color.line_device_orange_on else R.color.line_device))
        vOffText.setTextColor(ActivityCompat.getColor(context, if (isOpen) R.color.line_device else R.color.line_device_orange_off))
    }


}
