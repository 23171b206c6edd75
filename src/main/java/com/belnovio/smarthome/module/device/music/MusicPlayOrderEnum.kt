/*
 * Pairs each play order with its code string and the drawable shown for it.
 */
package com.belnovio.smarthome.module.device.music

import com.belnovio.smarthome.R

enum class MusicPlayOrderEnum(val order: String, val imgRes: Int) {
    ORDER("1", R.drawable.music_list_loop_logo),
    RANDOM("2", R.drawable.music_random_logo),
    SINGLE("3", R.drawable.music_order_logo)
}
