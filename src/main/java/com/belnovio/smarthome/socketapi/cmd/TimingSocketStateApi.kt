/*
 * Requests the device timer list, or sets one timer entry, over the socket layer. Each request
 * goes through its own SocketApi object, which carries its own api value.
 */
package com.belnovio.smarthome.socketapi.cmd

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.device.DevTimingSocketResult
import io.reactivex.Observable

object TimingSocketStateApi : SocketApi() {

    /**
     * 设置预约开关状态
     */
    object TimingSocketSetStateApi : SocketApi() {
        override val api = "set_dev_timer"

        /**
         * The Observable from send is subscribed here with RxSafeObserver and its emissions are
         * dropped. The caller only subscribes to what fetch returns, typed as a list of timer
         * results.
         */
        fun getSocketList(socketResult: DevTimingSocketResult): Observable<ArrayList<DevTimingSocketResult>> {
            send(socketResult).subscribe(RxSafeObserver())
            return fetch<ArrayList<DevTimingSocketResult>>()
        }
    }


    override val api = "get_dev_timer_list"

    /**
     * 获取所有预约开关信息
     */
    fun getTimingSocketList(): Observable<ArrayList<DevTimingSocketResult>> {
        // Any() is sent as the payload, so only this object's api value sets this request apart
        // from the set request.
        send(Any()).subscribe(RxSafeObserver())
        return fetch<ArrayList<DevTimingSocketResult>>()
    }
}
