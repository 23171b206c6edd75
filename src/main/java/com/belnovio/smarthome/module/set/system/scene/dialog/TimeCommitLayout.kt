/*
 * A RelativeLayout that inflates the cancel/confirm bar layout into itself when created; its
 * (Context, AttributeSet) constructor is the one used when the view is placed in an XML layout.
 */
package com.belnovio.smarthome.module.set.system.scene.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.inflateLayout

/**
 * 滚轮弹框顶部的取消/确定栏：子控件 vCancel、vCommit，点击由弹框自己设置
 */
class TimeCommitLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        inflateLayout(R.layout.view_time_commit)
    }
}
