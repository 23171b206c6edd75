/*
 * Sends voice commands and reads or edits a device's voice configuration over the socket layer,
 * with one SocketApi object per route. cmd registers a SocketReceiver on the "voice_cmd" route and
 * then sends {"cmd": text}, turning the single reply or error into one IPair item. ConfigList and
 * EditConfig take a reply stream, send their request right away, and map the JSON reply into typed
 * values. getConfigList and editConfig only forward to those two objects.
 */
package com.belnovio.smarthome.socketapi.voice

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.bean.voice.VoiceConfigMode
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

object VoiceApi : SocketApi() {
    override val api: String
        get() = "voice_cmd"

    /**
     * Sends the command on subscription, after the reply receiver has been registered.
     */
    fun cmd(text: String): Observable<IPair<Any>> {
        // Nothing is registered or sent until subscription. The receiver is added before the
        // request goes out, so a reply that arrives immediately still finds a listener.
        return Observable.create<IPair<Any>> { emitter ->
            val receiver = object : SocketReceiver {
                override val route: String = api

                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String,
                ) {
                    // The receiver removes itself on its first reply or error, and the emitter is
                    // never completed afterwards.
                    SocketApiManager.removeReceiver(this)
                    val vo = IPair<Any>()
                    vo.e = e
                    vo.errorData =
                        Json.parse<HashMap<String, Any>>(data, object : TypeToken<HashMap<String, Any>>() {}.type)
                    // A server error is delivered as a normal item carrying e and the parsed error
                    // map, not through onError, so subscribers must check vo.e.
                    emitter.onNext(vo)

                    BaseApplication.instance.handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    SocketApiManager.removeReceiver(this)
                    val vo = IPair<Any>()
                    vo.data =
                        Json.parse<Any>(data, object : TypeToken<Any>() {}.type)
                    emitter.onNext(vo)
                }
            }
            SocketApiManager.addReceiver(receiver)
            // Disposing before a reply arrives unregisters the receiver so it does not stay in
            // SocketApiManager.
            emitter.setCancellable { SocketApiManager.removeReceiver(receiver) }
            send(HashMap<String, Any>().also {
                it["cmd"] = text
            }).subscribe(RxSafeObserver())
        }.subscribeOn(Schedulers.io())
    }

    /**
     * 获取可编辑的配置列表
     */
    fun getConfigList(dev_id: String): Observable<ArrayList<VoiceConfigMode>> = ConfigList.getList(dev_id)

    /**
     * 编辑配置列表
     */
    fun editConfig(dev_id: String, list: ArrayList<VoiceConfigMode>): Observable<Any> = EditConfig.edit(dev_id, list)

    object ConfigList : SocketApi() {
        override val api: String
            get() = "get_voice_config"

        fun getList(dev_id: String): Observable<ArrayList<VoiceConfigMode>> {
            // The reply stream is taken before sending. The request goes out when getList is
            // called, not on subscription. subscribeOn only moves the reply subscription and
            // parsing onto the io scheduler.
            val reply = reply()
            send(mutableMapOf("dev_id" to dev_id)).subscribe(RxSafeObserver())

            return reply
                .map {
                    Json.parse<ArrayList<VoiceConfigMode>>(
                        it,
                        object : TypeToken<ArrayList<VoiceConfigMode>>() {}.type
                    )
                }
                .subscribeOn(Schedulers.io())
        }
    }

    object EditConfig : SocketApi() {
        override val api: String
            get() = "edit_voice_config"

        fun edit(dev_id: String, list: ArrayList<VoiceConfigMode>): Observable<Any> {
            val reply = reply()
            // As in getList, the request {"dev_id", "list"} is sent as soon as edit is called.
            send(mutableMapOf("dev_id" to dev_id, "list" to list)).subscribe(RxSafeObserver())

            return reply
                .map {
                    Json.parse<Any>(it, object : TypeToken<Any>() {}.type)
                }
                .subscribeOn(Schedulers.io())
        }
    }
}
