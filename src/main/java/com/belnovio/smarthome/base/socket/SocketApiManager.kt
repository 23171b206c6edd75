/*
 * Keeps one socket connection, publishes whether it is connected, and routes each JSON reply to
 * the registered receivers whose route matches the reply's api field. initialize must run before
 * connect so the delegate sees connection events. On disconnect it clears identity state,
 * unregisters push, signals the disconnect listener and, one second later, points the client at
 * urlIp if that is set. send writes at once when connected; otherwise it registers a one-shot
 * delegate that resends 1.5 s after the next connection, then starts connecting. Receivers live in
 * a set guarded by its own lock, which onReceive holds while dispatching.
 */
package com.belnovio.smarthome.base.socket

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.etc.ALog
import com.vilyever.socketclient.SocketClient
import com.vilyever.socketclient.helper.SocketClientDelegate
import com.vilyever.socketclient.helper.SocketResponsePacket
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.push.PushManager
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.utils.ConstantUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.subjects.BehaviorSubject
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * 长连接管理 及底层解析
 */

object SocketApiManager {

    /**
     * Only the delegate registered in initialize sets this, so it stays false until then.
     */
    var isConnected = false
        private set

    /**
     * Holds the emitter of the latest subscriber to socketDisconnectedListen; each new
     * subscription replaces the previous one, so only that subscriber gets disconnect signals.
     */
    private var socketDisconnected: ObservableEmitter<Boolean>? = null

    fun socketDisconnectedListen(): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { socketDisconnected = it })
    }

    /**
     * 是否连接成功
     */
    fun checkConnected(): Observable<Boolean> {
        // Backed by a BehaviorSubject, so a new subscriber gets the latest state at once, which is
        // false before any connection.
        return connectSubject.hide()
    }

    /**
     * Insertion-ordered and free of duplicates; every access is synchronized on the set itself.
     */
    private val receiverList = LinkedHashSet<SocketReceiver>()

    val socketClient: MySocketClient by lazy {
        MySocketClient.getInstance()
    }

    private val connectSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * 注册连接回调 断开时设置新的ip
     */
    fun initialize() {
        socketClient.localSocketClient.registerSocketClientDelegate(object : SocketClientDelegate {
            override fun onConnected(client: SocketClient?) {
                ALog.i("onConnected => SocketClient: onConnected")
                this@SocketApiManager.isConnected = true
                connectSubject.onNext(this@SocketApiManager.isConnected)
            }

            override fun onDisconnected(client: SocketClient?) {
                ALog.i("onDisconnected =>SocketClient: onDisconnected")
                // Runs after the state updates below have already happened; an empty urlIp keeps
                // the previous remote IP.
                Observable.timer(1000L, TimeUnit.MILLISECONDS)
                    .subscribe {
                        val urlIp = SocketApiManager.socketClient.urlIp
                        if (!TextUtils.isEmpty(urlIp)) {
                            val address = SocketApiManager.socketClient.localSocketClient.address
                            address.remoteIP = urlIp
                        }
                    }
                App.setIdentifyIsOk(false)
                this@SocketApiManager.isConnected = false
                connectSubject.onNext(this@SocketApiManager.isConnected)
                /**
                 * 取消设备注册
                 */
                PushManager.unRegister(App.instance.applicationContext)

                UserHomeCache.identifyInfo = null
                socketDisconnected?.onNext(true)
            }

            override fun onResponse(client: SocketClient?, responsePacket: SocketResponsePacket) {
                // Every packet, heartbeats included, resets the failure counter before heartbeats
                // are dropped.
                ConstantUtils.unConnectToServerTimes = 0
                if (responsePacket.isHeartBeat) {
                    return
                }
                val message = responsePacket.message
                ALog.i("onResponse => SocketClient: onResponse:  【" + ALog.replacePercent(message) + "】 ")

                try {
                    // getString throws JSONException when any of the four keys is missing, so such
                    // a reply goes to the error handler instead of onReceive.
                    val jsonObject = JSONObject(responsePacket.message)
                    val api: String? = jsonObject.getString("api")
                    val data: String? = jsonObject.getString("data")
                    val retcode: String? = jsonObject.getString("retcode")
                    val replyMessage: String? = jsonObject.getString("message")

                    // The chain passes the fields in onReceive's order: api, retcode, message,
                    // then data last.
                    api?.let {
                        data?.let { it1 ->
                            retcode?.let { it2 ->
                                replyMessage?.let { it3 ->
                                    onReceive(it, it2, it3, it1)
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    //服务器数据异常
                    BaseApplication.instance.handleHttpError(
                        ErrorCode.CodeException(
                            -1,
                            "服务器数据异常",
                            ""
                        )
                    )
                }
            }

        })
    }

    /**
     * 建立长连接
     */
    fun connect() {
        socketClient.connect()
    }

    /**
     * 发送内容
     */
    fun send(data: ByteArray) {
        // Checks the library client's own flag, not the isConnected property kept by initialize.
        if (socketClient.localSocketClient.isConnected) {
            socketClient.localSocketClient.sendData(data)
        } else {
            ALog.i("sendData ===>  isDisconnected")
            // Locking on the client object makes concurrent senders register their delegates and
            // call connect one at a time.
            synchronized(socketClient.localSocketClient) {
                socketClient.localSocketClient.registerSocketClientDelegate(object :
                    SocketClientDelegate {
                    override fun onConnected(client: SocketClient?) {
                        ALog.i("sendData ===>  onConnected ")
                        // Removing itself makes the resend happen once, on the first connection
                        // after registration.
                        client?.removeSocketClientDelegate(this)
                        Observable.timer(1500, TimeUnit.MILLISECONDS)
                            .subscribe {
                                ALog.i("sendData ===>" + String(data, Charsets.UTF_8))
                                // The resend checks the connection again; if the link has dropped
                                // within the 1.5 s, another one-shot delegate is registered.
                                send(data)
                            }
                    }

                    override fun onDisconnected(client: SocketClient?) {
                        ALog.i("sendData ===>  onConnected ")
                    }

                    override fun onResponse(
                        client: SocketClient?,
                        responsePacket: SocketResponsePacket
                    ) {
                    }

                })
                socketClient.connect()
            }
        }


    }

    /**
     * 添加回调接口
     */
    fun addReceiver(receiver: SocketReceiver) {
        synchronized(receiverList) {
            receiverList.add(receiver)
        }
    }


    /**
     * 移除回调结果
     */
    fun removeReceiver(receiver: SocketReceiver?) {
        synchronized(receiverList) {
            receiverList.remove(receiver)
        }
    }

    /**
     * 回调结果
     */
    private fun onReceive(api: String, retcode: String, message: String, data: String) {
        synchronized(receiverList) {
            // Only a retcode that parses to 0, such as "0" or "00", counts as success; any other
            // integer becomes the code passed to onError.
            val isSuccess = retcode.toInt() == 0
            // Copying the matches first lets a callback add or remove receivers (the lock is
            // reentrant on the same thread) without disturbing the loop over receiverList.
            val matchedReceivers = mutableSetOf<SocketReceiver>()
            for (item in receiverList) {
                // Exact string match; when several receivers share a route, each of them gets the
                // reply.
                if (item.route == api) {
                    matchedReceivers.add(item)
                }
            }
            for (item in matchedReceivers) {
                if (!isSuccess) {
                    item.onError(
                        ErrorCode.CodeException(
                            retcode.toInt(),
                            message,
                            data
                        ), retcode.toInt(), message, data
                    )
                } else {
                    item.onReceiver(data)
                }
            }
        }

    }
}
