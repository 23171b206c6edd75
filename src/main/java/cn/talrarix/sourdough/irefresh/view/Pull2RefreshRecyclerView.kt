/*
 * A CustomLayout built with the XML constructor signature that inflates view_pull2refresh_recycler
 * from its initializer.
 */
package cn.talrarix.sourdough.irefresh.view

import android.content.Context
import android.util.AttributeSet

import cn.talrarix.sourdough.R
import cn.talrarix.sourdough.autolayout.CustomLayout

import org.norvezo.kdroid.kandy.etc.inflateLayout

class Pull2RefreshRecyclerView(context: Context, attrs: AttributeSet?) : CustomLayout(context, attrs) {

    init {
        inflateLayout(R.layout.view_pull2refresh_recycler)
    }

}
