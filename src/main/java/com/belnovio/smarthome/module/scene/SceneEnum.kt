/*
 * Fixed home scene modes, each pairing a numeric mode type with an icon and a display title.
 */
package com.belnovio.smarthome.module.scene

import com.belnovio.smarthome.R

enum class SceneEnum(val modeType: Int, val iconRes: Int, val title: String) {
    GOHOME_MODE(17, R.drawable.home_homemode_logo, "回家模式"),
    LEAVEHOME_MODE(18, R.drawable.home_leavemode_logo, "离家模式"),
    HOLIDAY_MODE(19, R.drawable.home_onholiday_logo, "度假模式");

    companion object {
        //根据位置返回图标
        fun getIconRes(position: Int) = SceneEnum.values()[position].iconRes

        /**
         * Position follows declaration order: 0 is GOHOME_MODE and 2 is HOLIDAY_MODE, while 3 or
         * more throws.
         */
        fun getTitle(position: Int) = SceneEnum.values()[position].title
    }
}
