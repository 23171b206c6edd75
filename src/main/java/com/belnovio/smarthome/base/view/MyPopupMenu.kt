/*
 * A popup built on BasePopup; create() returns a fresh instance to start the chained setup calls.
 */
package com.belnovio.smarthome.base.view

import com.zyyoona7.popup.BasePopup

/**
 * @desc 弹出菜单，用法同 EasyPopup：create().setContentView(...).setFocusAndOutsideEnable(...).apply()
 */
class MyPopupMenu : BasePopup<MyPopupMenu>() {

    companion object {
        @JvmStatic
        fun create() = MyPopupMenu()
    }
}
