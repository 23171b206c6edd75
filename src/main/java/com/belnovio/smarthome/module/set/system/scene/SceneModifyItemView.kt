/*
 * A row view that inflates its own layout and, when built from XML, passes its title and content
 * labels to resolveText with their matching styleable indexes. Afterwards only the content label
 * can be changed, through setContentText.
 */
package com.belnovio.smarthome.module.set.system.scene

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout
import com.belnovio.smarthome.base.view.resolveText

class SceneModifyItemView :RelativeLayout {

    constructor(context: Context,attributeSet: AttributeSet):super(context, attributeSet){
        inflateLayout(R.layout.view_scene_modify_item)

        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.SceneModifyItemView)

        val vTitleText = findViewById<TextView>(R.id.vTitleText)
        typeArray.resolveText(vTitleText, R.styleable.SceneModifyItemView_SceneModifyItemView_title)
        val vContentText = findViewById<TextView>(R.id.vContentText)
        typeArray.resolveText(vContentText, R.styleable.SceneModifyItemView_SceneModifyItemView_content)

        // The typed array is recycled only after both labels have been resolved, because the
        // attribute values are read through it.
        typeArray.recycle()
    }

    fun setContentText(text: String){
        val vContentText = findViewById<TextView>(R.id.vContentText)
        vContentText.text = text
    }

}
