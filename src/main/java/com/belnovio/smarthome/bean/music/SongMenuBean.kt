/*
 * Playlist mapped by Gson, whose song_list JSON array becomes SongBean entries.
 */
package com.belnovio.smarthome.bean.music

import com.google.gson.annotations.SerializedName

data class SongMenuBean (
        @SerializedName("playlist_id") val id: String,
        @SerializedName("playlist_name") val name: String,
        @SerializedName("song_list") val songList: List<SongBean>
)
