/*
 * Pairs each view with a read-only presenter that starts through start().
 */
package cn.talrarix.sourdough

interface MVP {
    interface View<out P> {
        val presenter: P
    }

    interface Presenter {
        fun start()
    }
}
