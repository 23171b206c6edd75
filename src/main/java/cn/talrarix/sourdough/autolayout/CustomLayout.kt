/*
 * Plain RelativeLayout subclass, left open so other views can extend it.
 */
package cn.talrarix.sourdough.autolayout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class CustomLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
