/*
 * Holds a music command or state as nullable string fields, with the companion constants giving
 * the string codes those fields can carry.
 */
package com.belnovio.smarthome.bean.music

class MusicBean {
    var song_id: String? = null
    var song_name: String? = null
    var voice: String? = null
    var model: String? = null
    var stop: String? = null
    var cut: String? = null
    var song_list_id: String? = null

    /**
     * Only non-null field, so it starts empty rather than null.
     */
    var channelName = ""

    companion object {
        // 频道
        const val CHANNEL_FIRST = "1"
        const val CHANNEL_SECOND = "2"
        // 停止
        const val STOP_ON = "0"
        const val STOP_OFF = "1"
        // 模式
        const val PLAY_MODEL_ORDER = "1"
        const val PLAY_MODEL_RANDOM = "2"
        const val PLAY_MODEL_SINGLE = "3"
        // 切歌
        const val CUT_NEXT = "1"
        const val CUT_UP = "2"
    }
}
