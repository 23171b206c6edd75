/*
 * Custom RelativeLayout-based view that renders itself with Anvil while it is attached to a
 * window.
 */
package cn.talrarix.sourdough.anvil

import android.content.Context
import android.util.AttributeSet
import cn.talrarix.sourdough.autolayout.CustomLayout
import trikita.anvil.Anvil

abstract class AnvilView(context: Context, attrs: AttributeSet?) : CustomLayout(context, attrs), Anvil.Renderable {
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Mounts this as both the root view and its own renderable, so view() runs once attached.
        Anvil.mount(this, this)
    }

    override fun onDetachedFromWindow() {
        // Unmounts before the parent detach logic runs.
        Anvil.unmount(this, false)
        super.onDetachedFromWindow()
    }
}
