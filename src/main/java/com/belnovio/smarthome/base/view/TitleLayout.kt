/*
 * A title bar view. The constructor inflates its layout, copies the title attribute from XML into
 * vTitle, and makes the back button finish the hosting Activity. Later setTitle calls replace that
 * text with a string or a string resource.
 */
package com.belnovio.smarthome.base.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.belnovio.smarthome.R

/**
 * @desc 标题栏：返回键 vReturn 与标题 vTitle
 */
class TitleLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val vTitle: TextView

    init {
        // The layout is attached to this view by default, so findViewById below finds its
        // children.
        inflateLayout(R.layout.view_title_layout)
        vTitle = findViewById(R.id.vTitle)
        // When attrs is null the attribute step is skipped and the title keeps the layout's text.
        attrs?.resolve(context, R.styleable.TitleLayout) {
            it.resolveText(vTitle, R.styleable.TitleLayout_TitleLayout_title)
        }
        // Back closes the screen unless the screen sets its own listener on vReturn.
        findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            (context as? Activity)?.finish()
        }
    }

    fun setTitle(title: String) {
        vTitle.text = title
    }

    fun setTitle(@StringRes title: Int) {
        vTitle.setText(title)
    }
}
