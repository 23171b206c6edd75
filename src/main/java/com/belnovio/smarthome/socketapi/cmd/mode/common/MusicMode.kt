/*
 * Builds a music device's playback state and description text from its command map and the song
 * lists. The constructor passes device.cmd through initData, which turns the map into a MusicBean.
 * From that bean it sets the play state, mode, volume, channel and current song, using searchSong
 * to find the song in the lists. onDescribe reads the same bean, and getDefaultCmd turns it back
 * into a flat map.
 */
package com.belnovio.smarthome.socketapi.cmd.mode.common

import cn.talrarix.sourdough.http.toJson
import com.google.gson.Gson
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.music.MusicBean
import com.belnovio.smarthome.bean.music.SongBean
import com.belnovio.smarthome.bean.music.SongMenuBean
import com.belnovio.smarthome.socketapi.cmd.mode.base.CommonMode
import com.belnovio.smarthome.socketapi.cmd.mode.base.DeviceDescribe
import org.json.JSONObject

/**
 * Description:音乐
 */
class MusicMode(val device: LocalDevInfo,musicList:List<SongMenuBean>) : CommonMode(), DeviceDescribe {

    private var musicBean: MusicBean? = null
    var currentMusicId: String? = null
    var channel = "1"//频道
    var song: SongBean? = null
    var playState = false
    var mode = "1" //歌曲播放模式
    private var songMenuList = musicList//歌曲列表
    var volume = 15//音量


    init {
        // This runs after the field initializers above, so its assignments replace their defaults.
        initData(device.cmd, musicList)
    }

    override var deviceDescribe: DeviceDescribe? = this

    fun initData(cmd: HashMap<String, Any>?, musicList:List<SongMenuBean>) {
        if (cmd != null) {
            // The map goes through JSON so that Gson field names line up with MusicBean; a null
            // map instead gets mode "1" and volume "15".
            musicBean = Json.parse(Gson().toJson(cmd), MusicBean::class.java)
        } else {
            musicBean = MusicBean().also {
                it.model = "1"
                it.voice = "15"
            }
        }
        musicBean?.run {
            // Playing is true only when stop equals STOP_OFF, so a missing stop value counts as
            // not playing.
            playState = if (stop == MusicBean.STOP_OFF) true else false
            if (model != null)
                mode = this.model.toString()
            currentMusicId = song_id
            voice?.let {
                // "default" means volume 0; any other value must parse as an Int or toInt throws.
                volume = if (it == "default") 0 else it.toInt()
            }
            if (currentMusicId != null)
                // The result is null when no song in any list has this id.
                song = searchSong(musicBean!!.song_id.toString(), musicList)
            //channel
            if (song_list_id != null)
                channel = musicBean!!.song_list_id.toString()
        } ?: run {
            // This is reached only when the bean is null, that is, when Json.parse returned null.
            playState = false
            currentMusicId = null
        }
    }

    /**
     * The checks run in order: skip (cut), then pause or play (stop), then a song name, then
     * volume, with "<channel>播放" as the fallback.
     */
    override fun onDescribe(): String {
        musicBean?.run {
            if (musicBean?.cut != null)
                return "$channelName${if (cut == MusicBean.CUT_NEXT) "下一首" else "上一首"}"
            if (stop != null)
                return "$channelName${if (stop == MusicBean.STOP_ON) "暂停" else "播放"}"
            if (song_id != null)
                return "${channelName}播放:$song_name"
            if (voice != null)
                return "${channelName}音量$voice"
        }
        return "${musicBean!!.channelName}播放"
    }

    override fun getDefaultCmd(): HashMap<String, Any>? {
        return toHashMap(musicBean?.let { toJson(it) } ?: "")
    }

    /**
     * Only top-level keys are copied, so nested objects stay as JSONObject or JSONArray values.
     */
    private fun toHashMap(json: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val jsonObject = JSONObject(json)
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next().toString()
            val value = jsonObject.get(key)
            map[key] = value
        }
        return map
    }

    /**
     * 从歌单中去查找歌曲
     */
    companion object {
        /**
         * Songs from every list are merged in list order, and the first song with a matching id
         * wins.
         */
        fun searchSong(songId: String, musicList: List<SongMenuBean>): SongBean? {
            val songList = arrayListOf<SongBean>()
            musicList.forEach { songMenuBean -> songList.addAll(songMenuBean.songList) }
            val findList = songList.filter { it.id == songId }
            return if (findList.isNotEmpty()) findList[0] else null
        }
    }
}
