/*
 * Turns messages pushed on the "notice_update_list_wifi" socket route into an RxJava stream. Each
 * subscription to notify() builds its own SocketReceiver for that route and registers it with
 * WifiSocketApiManager. The receiver wraps each message in an IPair, with the parsed NotifyResult
 * in data on success or the exception in e on failure. The TYPE_ constants are the
 * NotifyResult.type values that listeners branch on.
 */
package com.belnovio.smarthome.wifisocket.wifinotify

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.notify.NotifyResult
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.wifisocket.WifiSocketApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object WifiNotifyApi : WifiSocketApi() {
    /**
     * 设备列表
     */
    const val TYPE_DEVICE = "device"
    /**
     * 设备状态
     */
    const val TYPE_DEV_STATUS = "dev_status"
    /**
     * 中控通知：定时任务
     */
    const val TYPE_DEV_TIMER = "dev_timer"
    /**
     * 中控通知：使用权变更
     */
    const val TYPE_AUTH = "auth"

    /**
     * Route string that the receiver in notify() reports, so the manager sends it this route's
     * messages.
     */
    override val api = "notice_update_list_wifi"

    /**
     * 注册通知监听器
     */
    fun notify(): Observable<IPair<NotifyResult>> {
        return Observable.create<IPair<NotifyResult>> {
            val devReceiver: SocketReceiver = object : SocketReceiver {
                override val route: String = this@WifiNotifyApi.api
                // Errors are emitted as normal items instead of through onError, so the stream
                // survives a failed message.
                override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, json: String) {
                    IPair<NotifyResult>().apply { this.e = e }.let { data ->
                        it.onNext(data)
                    }
                    // The error is also sent to the application-wide handler, so subscribers do
                    // not need to report it themselves.
                    BaseApplication.instance.handleHttpError(e)
                }

                override fun onReceiver(json: String) {
                    IPair<NotifyResult>().apply {
                        // The anonymous TypeToken passes the full NotifyResult type to the parser.
                        data = Json.parse(json, object : TypeToken<NotifyResult>() {}.type)
                    }.let { data ->
                        it.onNext(data)
                    }
                }
            }
            // Each subscription registers its own receiver, which is removed when that
            // subscription ends.
            WifiSocketApiManager.addReceiver(devReceiver)
            // Disposing the subscription unregisters the receiver, so no further messages reach
            // the emitter.
            it.setCancellable { WifiSocketApiManager.removeReceiver(devReceiver) }
        }.subscribeOn(Schedulers.io())
            .onTerminateDetach()
    }
}
