/*
 * Sends an add-camera request over the socket and turns the single reply into one IPair item on an
 * Observable. add registers a SocketReceiver before sending, so the receiver is already in place
 * when the reply or error comes back. Either callback unregisters that receiver, and disposing the
 * stream unregisters it too if no reply has come. Failures are carried inside the IPair instead of
 * going through onError, so subscribers must check iPair.e.
 */
package com.belnovio.smarthome.socketapi.camera

import cn.talrarix.sourdough.context.BaseApplication
import com.google.gson.reflect.TypeToken
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.socket.RxSafeObserver
import com.belnovio.smarthome.base.socket.SocketApi
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.bean.socket.IPair
import com.belnovio.smarthome.socketapi.ErrorCode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object CameraApi : SocketApi() {

    override val api: String = "add_camera"

    /**
     * The mac goes out with a "camera" prefix, so mac "A1B2" is sent as "cameraA1B2", and the
     * password goes under dev_password; all work starts on an io thread when subscribed.
     */
    fun add(mac: String, passWord: String): Observable<IPair<Any>> {
        return Observable
                .create<IPair<Any>> { emitter ->
                    val receiver = object : SocketReceiver {

                        // Captured once so that route matches replies on the "add_camera"
                        // route.
                        override val route = api

                        override fun onReceiver(data: String) {
                            // Unregistering first means this receiver handles only one reply for
                            // each add call.
                            SocketApiManager.removeReceiver(this)
                            val iPair = IPair<Any>()
                            val type = object : TypeToken<Any>() {}.type
                            iPair.data = Json.parse(data, type)
                            emitter.onNext(iPair)
                        }

                        override fun onError(e: ErrorCode.CodeException, code: Int, msg: String, data: String) {
                            SocketApiManager.removeReceiver(this)
                            val iPair = IPair<Any>()
                            iPair.e = e
                            // The error payload is parsed as a string-keyed map into errorData,
                            // alongside the exception.
                            val type = object : TypeToken<java.util.HashMap<String, Any>>() {}.type
                            iPair.errorData = Json.parse(data, type)
                            emitter.onNext(iPair)
                            // The application is told about the error only after the item has been
                            // emitted.
                            BaseApplication.instance.handleHttpError(e)
                        }

                    }
                    SocketApiManager.addReceiver(receiver)
                    emitter.setCancellable { SocketApiManager.removeReceiver(receiver) }
                    send(linkedMapOf<String, String>().also {
                        it["mac"] = "camera$mac"
                        it["dev_password"] = passWord
                    }).subscribe(RxSafeObserver())
                }
                .subscribeOn(Schedulers.io())
    }

}
