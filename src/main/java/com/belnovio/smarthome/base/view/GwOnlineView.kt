/*
 * init calls inflateLayout with view_gw_online. Each setter looks up its child by id on every
 * call, so vClose and onLineText must be among this view's children, or findViewById returns null
 * and the call throws.
 */
package com.belnovio.smarthome.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnovio.smarthome.R

class GwOnlineView(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {
    init {
        inflateLayout(this, R.layout.view_gw_online)
    }

    fun setCloseClickListener(listener: OnClickListener) {
        findViewById<ImageView>(R.id.vClose).setOnClickListener(listener)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.onLineText).let {
            it.text = text
        }
    }
}
