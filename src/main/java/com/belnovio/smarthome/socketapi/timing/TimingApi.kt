/*
 * Wraps four timer requests (list, delete, edit and add), each sent through its own SocketApi
 * object and exposed by TimingApi's public functions. Each call subscribes to send() with
 * RxSafeObserver, then returns fetch() typed for that request.
 */
package com.belnovio.smarthome.socketapi.timing

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.timing.TimingResult
import io.reactivex.Observable

/**
 * Each timer operation has its own private SocketApi object, since api is one fixed name
 * per object. The public functions below only forward to them.
 */
object TimingApi {
    /**
     * 获取定时列表
     */
    private object TimingList : SocketApi(){
        override val api: String = "getTimerList"

        /**
         * A bare Any() is sent as the body, with no fields of its own, and fetch() is typed as a
         * list of TimingResult.
         */
        fun getList(): Observable<ArrayList<TimingResult>> {
            send(Any()).subscribe(RxSafeObserver())
            return fetch()
        }
    }

    /**
     * 删除定时
     */
    private object TimingDelete : SocketApi(){
        override val api: String = "deleteTimer"

        fun delete(timer_id: String): Observable<Any> {
            send(hashMapOf("timer_id" to timer_id)).subscribe(RxSafeObserver())
            return fetch()
        }
    }

    /**
     * 编辑定时
     */
    private object TimingEdit : SocketApi(){
        override val api: String = "editTimer"

        /**
         * The whole TimingResult is the request body here, while delete sends only its timer_id in
         * a map.
         */
        fun edit(timing: TimingResult): Observable<Any> {
            send(timing).subscribe(RxSafeObserver())
            return fetch()
        }
    }

    /**
     * 新增定时
     */
    private object TimingAdd : SocketApi(){
        override val api: String = "addTimer"

        fun add(timing: TimingResult): Observable<Any> {
            send(timing).subscribe(RxSafeObserver())
            return fetch()
        }
    }

    /**
     * Callers use these forwards, and the SocketApi objects stay private.
     */
    fun getList(): Observable<ArrayList<TimingResult>> = TimingList.getList()

    fun delete(timer_id: String): Observable<Any> = TimingDelete.delete(timer_id)

    fun edit(timing: TimingResult): Observable<Any> = TimingEdit.edit(timing)

    fun add(timing: TimingResult): Observable<Any> = TimingAdd.add(timing)

}
