/*
 * Shorthands over Anvil's BaseDSL that build a view from a reified type, with an optional child
 * block, plus preset vertical and horizontal linear layouts.
 */
package cn.talrarix.sourdough.anvil

import android.view.View
import android.widget.LinearLayout
import trikita.anvil.Anvil
import trikita.anvil.BaseDSL
import trikita.anvil.DSL

object AnvilCandy {
    inline fun <reified V : View> v() = BaseDSL.v(V::class.java)

    inline fun <reified V : View> v(r: Anvil.Renderable) = BaseDSL.v(V::class.java, r)

    /**
     * crossinline lets the lambda be wrapped in an Anvil.Renderable that runs later, during
     * rendering.
     */
    inline fun <reified V : View> v(crossinline r: () -> Unit) = BaseDSL.v(V::class.java, Anvil.Renderable {
        r()
    })


    /**
     * Orientation is set before r() runs; with the default empty block the result is an empty
     * vertical layout.
     */
    fun verticalLayout(r: () -> Unit = {}) = BaseDSL.v(LinearLayout::class.java, Anvil.Renderable {
        DSL.orientation(LinearLayout.VERTICAL)
        r()
    })

    fun horizontalLayout(r: () -> Unit = {}) = BaseDSL.v(LinearLayout::class.java, Anvil.Renderable {
        DSL.orientation(LinearLayout.HORIZONTAL)
        r()
    })
}
