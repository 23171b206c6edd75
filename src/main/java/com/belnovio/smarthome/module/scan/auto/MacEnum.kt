/*
 * Maps the type codes of the four switch devices to the logo drawables shown on the scan screen.
 */
package com.belnovio.smarthome.module.scan.auto

import com.belnovio.smarthome.R

enum class MacEnum(val remark: String, val type: String, val imgRes: Int) {
    ONE_KEY("一键开关", "F10102", R.drawable.scan_one_key_logo),
    TWO_KEY("二键开关", "F10103", R.drawable.scan_two_key_logo),
    THREE_KEY("三键开关", "F10104", R.drawable.scan_three_key_logo),
    FOUR_KEY("四键开关", "F10105", R.drawable.scan_four_key_logo);

    companion object {
        /**
         * Checks every entry and keeps the last match. Any type outside the four codes returns the
         * one-key logo.
         */
        fun getRes(type: String): Int {
            var result = R.drawable.scan_one_key_logo
            for (s in values()) {
                if (s.type == type) {
                    result = s.imgRes
                }
            }
            return result
        }
    }
}
