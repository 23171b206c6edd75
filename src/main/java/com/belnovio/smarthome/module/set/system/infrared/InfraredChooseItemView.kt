package com.belnovio.smarthome.module.set.system.infrared

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveText
import kotlinx.android.synthetic.main.view_infrared_item.view.*

class InfraredChooseItemView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        inflateLayout(R.layout.view_infrared_item)
        // Without XML attributes the name keeps the layout's default text. The typed array is
        // recycled once the name has been read into vDevName.
        attrs?.run {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.InfraredChooseItemView)
            typedArray.resolveText(vDevName, R.styleable.InfraredChooseItemView_InfraredChooseItemView_name)


            typedArray.recycle()
        }
    }


}
