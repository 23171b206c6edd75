/*
 * Turns pushes on the socket route notice_update_list into an Observable of IPair<NotifyResult>.
 * notify_2 builds a receiver on subscribe, registers it with SocketApiManager and removes it when
 * the stream is disposed. Failures and empty payloads both arrive as pairs with e set instead of
 * ending the stream, so one subscription keeps receiving notices. The TYPE constants name the
 * notification kinds.
 */
package com.belnovio.smarthome.socketapi.notify

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.notify.NotifyResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

object NotifyApi : SocketApi() {
    /**
     * 授权变化
     */
    const val TYPE_AUTH = "auth"
    /**
     * 黑名单变化
     */
    const val TYPE_BLACK = "black"
    /**
     * 设备变化
     */
    const val TYPE_DEVICE = "device"
    /**
     * 设备升级
     */
    const val TYPE_DEV_OTA = "dev_ota"
    /**
     * 设备状态变化
     */
    const val TYPE_DEV_STATUS = "dev_status"
    /**
     * 设备定时变化
     */
    const val TYPE_DEV_TIMER = "dev_timer"
    /**
     * 红外编码学习完毕的通知
     */
    const val TYPE_INFRARED_KEY_NAME = "infrared_key_name"
    /**
     * 音频事件变化
     */
    const val TYPE_MUSIC = "music"
    /**
     * 房间变化
     */
    const val TYPE_ROOM = "room"
    /**
     * 场景变化
     */
    const val TYPE_SCEN = "scen"


    fun notify_2(): Observable<IPair<NotifyResult>> {
        return Observable.create<IPair<NotifyResult>> { emitter ->
            val receiver = object : SocketReceiver {
                // The route is fixed to "notice_update_list" from api.
                override val route: String = api


                // Socket errors are emitted as a pair carrying only e, then also passed to the
                // application's HTTP error handler.
                override fun onError(
                    e: ErrorCode.CodeException,
                    code: Int,
                    msg: String,
                    data: String
                ) {
                    val pair = IPair<NotifyResult>()
                    pair.e = e
                    emitter.onNext(pair)
                    BaseApplication.getInstance().handleHttpError(e)
                }

                override fun onReceiver(data: String) {
                    val pair = IPair<NotifyResult>()
                    // An empty body or the literal "[]" yields error code -1001 instead of being
                    // parsed.
                    if (TextUtils.isEmpty(data) || data == "[]") {
                        pair.e = ErrorCode.CodeException(-1001, "数据为空",
                            "")
                    } else {
                        // The TypeToken keeps the generic type so Json.parse builds a
                        // NotifyResult.
                        val type: Type = object : TypeToken<NotifyResult>() {}.type
                        pair.data = Json.parse(data, type)
                    }
                    emitter.onNext(pair)
                }
            }
            // Registration runs on an io thread because of subscribeOn, and onTerminateDetach
            // drops upstream and downstream references once the stream ends or is disposed.
            SocketApiManager.addReceiver(receiver)
            // unregister the receiver once the stream ends
            emitter.setCancellable { SocketApiManager.removeReceiver(receiver) }
        }.subscribeOn(Schedulers.io()).onTerminateDetach()
    }

    /**
     * Read by each receiver as its route when notify_2 is called.
     */
    override val api: String = "notice_update_list"
}
