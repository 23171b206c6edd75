/*
 * Sends the user's feedback text as the content parameter of the feedback request; the reply is
 * left untyped as Any.
 */
package com.belnovio.smarthome.socketapi.about

import com.belnovio.smarthome.base.socket.SocketApi
import io.reactivex.Observable

/**
 * 意见反馈
 */
object FeedbackApi : SocketApi() {

    override val api: String = "feedback"

    fun commit(content: String): Observable<Any> {
        val map = mapOf(
            "content" to content
        )
        return fetch<Any>(map)
    }
}
