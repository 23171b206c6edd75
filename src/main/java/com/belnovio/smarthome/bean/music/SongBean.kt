/*
 * Song entry mapped by Gson, where @SerializedName maps JSON keys onto Kotlin names; isPlay, the
 * only mutable field, has no annotation, so Gson uses its property name.
 */
package com.belnovio.smarthome.bean.music

import com.google.gson.annotations.SerializedName

data class SongBean(
        // 歌曲id
        @SerializedName("song_id") val id: String,
        // 歌曲来源
        @SerializedName("song_from") val from: String,
        // 时长
        @SerializedName("time") val time: String,
        @SerializedName("singer") val singer: String,
        @SerializedName("song_name") val songName: String,
        // 是否正在播放
        var isPlay: Boolean
)
