/*
 * Wraps the music player's socket requests. The MusicApi facade builds a payload for each action
 * and hands it to a nested SocketApi object whose api property names the route. Every playback
 * action (play, stop, next, previous, mode, channel, volume) fills a fresh MusicBean with one or
 * two fields and goes through SendCmd, which sends it on the "devCmd" route. The channel overloads
 * also set song_list_id. OnlineNotify instead registers a SocketReceiver with SocketApiManager,
 * turns pushed "music_status_notice" messages into an Observable of IPair results, and unregisters
 * the receiver when the subscription is disposed.
 */
package com.belnovio.smarthome.socketapi.music

import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.music.MusicBean
import com.belnovio.smarthome.bean.music.MusicCmdBean
import com.belnovio.smarthome.bean.music.MusicOnlineResult
import com.belnovio.smarthome.bean.music.MusicSleepDelInfo
import com.belnovio.smarthome.bean.music.MusicSleepResult
import com.belnovio.smarthome.bean.music.MusicTimeInfo
import com.belnovio.smarthome.bean.music.SongMenuBean
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Socket request wrappers for the music player. Each nested object binds one route name through
 * api and sends its payload with fetch or send.
 */
object MusicApi {

    const val SONGBOOK_ID_MUSIC = "0"
    const val SONGBOOK_ID_SD = "SYS_SD_CARD"
    const val SONGBOOK_ID_USB = "SYS_USB"
    const val SONGBOOK_ID_LOCAL = "SYS_INTERNAL"

    /**
     * Values for the model argument of playOrder; the trailing comments read sequential play,
     * shuffle and single-track repeat.
     */
    const val PLAY_MODEL_ORDER = "1"//顺序播放
    const val PLAY_MODEL_RANDOM = "2"//随机播放
    const val PLAY_MODEL_SINGLE = "3"//单曲循环

    /**
     * Returns nothing: MusicStatus subscribes to the request internally, so the caller never sees
     * a reply or error from this call.
     */
    fun requestMusicStatus(dev_id: String) {
        MusicStatus.requestStatus(dev_id)
    }

    fun getMusicList(devId: String) = MusicList.getList(devId=devId)

    fun deleteSong(dev_id: String, song_id: String) = DeleteSong.delete(dev_id, song_id)

    /**
     * Only song_id is set and every other MusicBean field keeps its default, so the command
     * carries just the song choice.
     */
    fun play(devType: String, devId: String, songId: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            song_id = songId
        }
        return SendCmd.send(devType, devId, data)
    }

    /**
     * Same as the three-argument play but also sets song_list_id to channel, the pattern that
     * every channel overload below follows.
     */
    fun play(devType: String, devId: String, songId: String, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            song_id = songId
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    fun stop(devType: String, devId: String, isStop: Boolean): Observable<Any> {
        val data = MusicBean()
        data.run {
            // The Boolean is mapped to the bean's STOP_ON or STOP_OFF constant rather than sent as
            // true or false.
            stop = if (isStop) MusicBean.STOP_ON else MusicBean.STOP_OFF
        }
        return SendCmd.send(devType, devId, data)
    }

    fun stop(devType: String, devId: String, isStop: Boolean, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            stop = if (isStop) MusicBean.STOP_ON else MusicBean.STOP_OFF
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    fun nextSong(devType: String, devId: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            // Next and previous differ only in the cut value: CUT_NEXT here and CUT_UP in upSong.
            cut = MusicBean.CUT_NEXT
        }
        return SendCmd.send(devType, devId, data)
    }
    fun nextSong(devType: String, devId: String, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            cut = MusicBean.CUT_NEXT
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    fun upSong(devType: String, devId: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            cut = MusicBean.CUT_UP
        }
        return SendCmd.send(devType, devId, data)
    }
    fun upSong(devType: String, devId: String, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            cut = MusicBean.CUT_UP
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    fun playOrder(devType: String, devId: String, model: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            // The this. qualifier is required because the parameter shadows the bean property
            // inside run; a bare model would resolve to the read-only parameter and not compile.
            this.model = model
        }
        return SendCmd.send(devType, devId, data)
    }
    fun playOrder(devType: String, devId: String, model: String, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            this.model = model
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    /**
     * Sets only song_list_id, so the device receives a channel switch with no other playback field
     * set.
     */
    fun channelChange(devType: String, devId: String, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    fun voice(devType: String, devId: String, num: Int): Observable<Any> {
        val data = MusicBean()
        data.run {
            // Volume travels as a string, so num 35 is sent as "35"; no range check is made here.
            voice = num.toString()
        }
        return SendCmd.send(devType, devId, data)
    }

    fun voice(devType: String, devId: String, num: Int, channel: String): Observable<Any> {
        val data = MusicBean()
        data.run {
            voice = num.toString()
            song_list_id = channel
        }
        return SendCmd.send(devType, devId, data)
    }

    /**
     * Each call builds a new Observable, and each subscription to it registers its own receiver.
     */
    fun onlineListener() = OnlineNotify.notify_2()

    fun musicSleep(devId: String) = MusicSleepListApi.getSleepList(devId)

    fun editMusicSleep(sleepTimeInfo: MusicSleepResult.SleepTimeInfo) = EditMusicSleepApi.editSleep(sleepTimeInfo)

    fun delMusicSleep(devId: String, devType: String, delArray: ArrayList<String>) = DeleteMusicSleepApi.deleteMusicSleep(devId, devType, delArray)

    fun addMusicTime(timeInfo: MusicTimeInfo) = MusicTimeApi.addTime(timeInfo)

    object SendCmd : SocketApi() {
        fun send(devType: String, devId: String, cmdMode: MusicBean): Observable<Any> {
            // MusicCmdBean takes devId before devType, the reverse of this method's parameter
            // order.
            val bean = MusicCmdBean(devId, devType, cmdMode)
            return fetch<Any>(bean)
        }

        override val api = "devCmd"
    }

    object OnlineNotify : SocketApi() {
        override val api = "music_status_notice"

        // Listens for pushed music status notices; empty data is reported as an error pair
        fun notify_2(): Observable<IPair<MusicOnlineResult>> {
            return Observable.create<IPair<MusicOnlineResult>> { emitter ->
                val task = object : SocketReceiver {
                    override val route = api
                    // Errors are delivered as an IPair with e set instead of through onError, so
                    // the stream stays open for later notices; the exception is also passed to the
                    // application's handler.
                    override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                        IPair<MusicOnlineResult>().apply {
                            this.e = e
                            emitter.onNext(this)
                        }
                        BaseApplication.instance.handleHttpError(e)
                    }
                    override fun onReceiver(data: String) {
                        IPair<MusicOnlineResult>().apply {
                            // An empty string and the literal "[]" both count as no data. A
                            // payload of "[]" therefore yields an IPair carrying code -1001 and is
                            // never parsed.
                            if (TextUtils.isEmpty(data) || data == "[]") {
                                this.e = ErrorCode.CodeException(-1001, "数据为空", "")
                            } else {
                                // The TypeToken gives Json.parse the full MusicOnlineResult type
                                // to build.
                                this.data = Json.parse(data, object : TypeToken<MusicOnlineResult>() {}.type)
                            }
                            emitter.onNext(this)
                        }
                    }
                }
                // Because of subscribeOn(Schedulers.io()), this registration runs on an io thread,
                // not the subscriber's.
                SocketApiManager.addReceiver(task)
                // Without this the receiver would stay registered in SocketApiManager after dispose.
                emitter.setCancellable { SocketApiManager.removeReceiver(task) }
            }.subscribeOn(Schedulers.io()).onTerminateDetach()
        }
    }

    /**
     * Private, so the deleteSong facade method is the only way to reach the delete_song route.
     */
    private object DeleteSong : SocketApi() {
        fun delete(dev_id: String, song_id: String): Observable<Any> {
            // Map keys are the field names the delete_song request carries; both ids are sent on
            // every call.
            val data = HashMap<String, String>().apply {
                put("song_id", song_id)
                put("dev_id", dev_id)
            }
            return fetch<Any>(data)
        }

        override val api = "delete_song"
    }

    object MusicStatus : SocketApi() {

        fun requestStatus(dev_id: String) {
            // Uses send rather than fetch and subscribes immediately, so the request fires at once
            // and any reply is discarded.
            send(mutableMapOf("dev_id" to dev_id)).subscribe()
        }

        override val api = "get_music_status"
    }

    object MusicList : SocketApi() {
        fun getList(devId: String): Observable<List<SongMenuBean>>{
            val data = HashMap<String, String>().apply {
                put("dev_id", devId)
            }
            // The reply is typed as a list of SongMenuBean; the payload holds only dev_id.
            return fetch<List<SongMenuBean>>(data)
        }

        override val api = "get_song_list"
    }

    object MusicSleepListApi : SocketApi() {

        fun getSleepList(devId: String): Observable<MusicSleepResult>{
            val data = HashMap<String, String>().apply {
                put("dev_id", devId)
            }
            return fetch<MusicSleepResult>(data)
        }

        override val api = "sleep_get_time"
    }

    object EditMusicSleepApi : SocketApi() {

        fun editSleep(sleepTimeInfo: MusicSleepResult.SleepTimeInfo): Observable<Any> {
            // The SleepTimeInfo object is passed unchanged as the payload, unlike the list and
            // delete calls, which build their own maps or beans.
            return fetch<Any>(sleepTimeInfo)
        }

        override val api = "sleep_edit_time"
    }

    object DeleteMusicSleepApi : SocketApi() {

        fun deleteMusicSleep(devId: String, devType: String, delArray: ArrayList<String>): Observable<Any> {
            // time_ids carries every id in delArray, so one request deletes several sleep entries
            // for the device.
            val data = MusicSleepDelInfo().apply {
                this.dev_id = devId
                this.dev_type = devType
                this.time_ids = delArray
            }

            return fetch<Any>(data)

        }

        override val api = "sleep_del_time"
    }

    object MusicTimeApi : SocketApi() {

        fun addTime(timeInfo: MusicTimeInfo): Observable<Any> {
            // As with editing, the caller's MusicTimeInfo is sent unchanged on the sleep_add_time
            // route.
            return fetch<Any>(timeInfo)
        }

        override val api = "sleep_add_time"
    }
}
