/*
 * Base activity whose content is an Anvil RenderableView that renders by calling the subclass's
 * view().
 */
package cn.talrarix.sourdough.anvil

import android.os.Bundle
import cn.talrarix.sourdough.context.BaseActivity
import trikita.anvil.Anvil
import trikita.anvil.RenderableView

abstract class AnvilActivity : BaseActivity(), Anvil.Renderable {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The anonymous view forwards its view() to the activity, so subclasses describe their
        // layout in view() alone.
        setContentView(object : RenderableView(this) {
            override fun view() {
                this@AnvilActivity.view()
            }
        })
    }
}
