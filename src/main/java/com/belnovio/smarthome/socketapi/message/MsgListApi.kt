/*
 * Requests message lists of four kinds through the socket API named "getMessage". Each method
 * sends a request carrying a type code, a time and an id, then returns the Observable from
 * fetch().
 */
package com.belnovio.smarthome.socketapi.message

import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.bean.message.MsgRequest
import com.belnovio.smarthome.bean.message.MsgResult
import io.reactivex.Observable

object MsgListApi : SocketApi() {
    //0201防御消息列表
    const val MSG_DEFENSE = "0201"
    //0202门锁消息列表
    const val MSG_LOCK = "0202"
    //0203场景消息列表
    const val SCENE_LOCK = "0203"
    //0204定时消息列表
    const val TIMING_LOCK = "0204"

    override val api: String = "getMessage"

    /**
     * Fills a MsgRequest bean instead of a map. The send is subscribed at once with
     * RxSafeObserver, so it starts before fetch() is called.
     */
    fun getDefenseMsgList(time: String, id: String): Observable<MsgResult> {
        val msgRequest = MsgRequest()
        msgRequest.msg_type = MSG_DEFENSE
        msgRequest.msg_time = time
        msgRequest.id = id
        this.send(msgRequest).subscribe(RxSafeObserver())
        return this.fetch()
    }

    fun getDoorLockMsgList(time: String, id: String): Observable<MsgResult> {
        // The map keys match the MsgRequest field names, with MSG_LOCK as the type code.
        this.send(mutableMapOf("msg_type" to MSG_LOCK, "msg_time" to time, "id" to id)).subscribe(RxSafeObserver())
        return this.fetch()
    }

    fun getSceneMsgList(time: String, id: String): Observable<MsgResult> {
        this.send(mutableMapOf("msg_type" to SCENE_LOCK, "msg_time" to time, "id" to id)).subscribe(RxSafeObserver())
        return this.fetch()
    }

    fun getTimeMsgList(time: String, id: String): Observable<MsgResult> {
        // The type code is TIMING_LOCK, and time and id pass through unchanged.
        this.send(mutableMapOf("msg_type" to TIMING_LOCK, "msg_time" to time, "id" to id)).subscribe(RxSafeObserver())
        return this.fetch()
    }

    const val TIME_7 = "1"
    const val TIME_30 = "2"

}
