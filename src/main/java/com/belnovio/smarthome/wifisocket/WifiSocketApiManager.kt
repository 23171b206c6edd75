/*
 * Wraps the shared WifiSocketClient's local socket and routes its traffic. initialize registers a
 * delegate that parses each non-heartbeat response as JSON and hands it, by its "api" field, to
 * matching SocketReceivers. Connect and disconnect events update wifiSocketIsConnected and a
 * BehaviorSubject that checkConnected exposes. A disconnect also clears the cached Wi-Fi identity,
 * unregisters push and signals socketDisconnectedListen. send writes directly when connected;
 * otherwise it connects first and resends once the link is up.
 */
package com.belnovio.smarthome.wifisocket

import android.text.TextUtils
import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.etc.ALog
import com.vilyever.socketclient.SocketClient
import com.vilyever.socketclient.helper.SocketClientDelegate
import com.vilyever.socketclient.helper.SocketResponsePacket
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.push.PushManager
import com.belnovio.smarthome.base.socket.SocketReceiver
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.ErrorCode
import com.belnovio.smarthome.utils.ConstantUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Socket 通信相关
 */
object WifiSocketApiManager {

    /**
     * Holds only the emitter of the latest subscriber to socketDisconnectedListen, and stays null
     * until someone subscribes, so disconnects before that are signalled to nobody.
     */
    private var wifiSocketDisconnected: ObservableEmitter<Boolean>? = null
    val wifiSocketClient: WifiSocketClient by lazy {
        WifiSocketClient.getInstance()
    }

    fun socketDisconnectedListen(): Observable<Boolean> {
        // Each new subscription overwrites the stored emitter, and the previous subscriber stops
        // getting events; nothing is emitted here, only from onDisconnected.
        return Observable.create {
            wifiSocketDisconnected = it
        }
    }

    fun initialize() {
        wifiSocketClient.localSocketClient.registerSocketClientDelegate(object :
            SocketClientDelegate {


            override fun onResponse(client: SocketClient?, responsePacket: SocketResponsePacket) {

                // Runs for every packet, heartbeats included, so any traffic resets this counter
                // to 0.
                ConstantUtils.unWifiConnectToServerTimes = 0

                if (responsePacket.isHeartBeat) {

                } else {
                    val message = responsePacket.message

                    ALog.i("wifi => SocketClient: onResponse:  【" + ALog.replacePercent(message) + "】 ")

                    if (TextUtils.isEmpty(responsePacket.message)) return
                    try {
                        // getString throws JSONException when any of the four keys is missing, so
                        // such a packet is reported as a server data error and reaches no
                        // receiver.
                        val json = JSONObject(responsePacket.message)
                        val api = json.getString("api")
                        val data = json.getString("data")
                        val retCode = json.getString("retcode")
                        val retMsg = json.getString("message")
                        onReceive(api, retCode, retMsg, data)
                    } catch (e: JSONException) {
                        BaseApplication.instance.handleHttpError(
                            ErrorCode.CodeException(
                                -1,
                                "服务器数据异常",
                                ""
                            )
                        )
                    }

                }
            }

            override fun onConnected(client: SocketClient?) {
                ALog.i("wifi => SocketClient: onConnected")

                wifiSocketIsConnected = true

                // BehaviorSubject keeps this value, so a later subscriber of checkConnected gets
                // the current state at once.
                wifiConnectSubject.onNext(wifiSocketIsConnected)


            }

            override fun onDisconnected(client: SocketClient?) {
                ALog.i("wifi =>SocketClient: onDisconnected")

                // Refresh the remote IP shortly after the connection drops
                Observable.timer(
                    1000,
                    TimeUnit.MILLISECONDS
                )
                    .subscribe {
                        // Runs 1000 ms after the drop and points the address at urlIp for the next
                        // connect; an empty urlIp leaves the previous remote IP in place.
                        val urlIp = wifiSocketClient.urlIp

                        if (TextUtils.isEmpty(urlIp).not()) {
                            wifiSocketClient.localSocketClient.address.setRemoteIP(urlIp)
                        }
                    }
                App.setIdentifyWifiIsOk(false)
                wifiSocketIsConnected = false
                wifiConnectSubject.onNext(wifiSocketIsConnected)
                PushManager.unRegister(App.instance.applicationContext)
                UserHomeCache.wifiIdentifyInfo = null
                // The safe call means nothing is emitted when no one has subscribed to
                // socketDisconnectedListen.
                wifiSocketDisconnected?.onNext(true)
            }

        })
    }

    fun connect() {
        wifiSocketClient.connect()
    }

    var wifiSocketIsConnected: Boolean = false
        private set
    /**
     * Starts as false, so a subscriber before the first connection sees false immediately.
     */
    private val wifiConnectSubject = BehaviorSubject.createDefault(false)

    fun checkConnected(): Observable<Boolean> {
        return wifiConnectSubject.hide()
    }

    fun send(data: ByteArray) {
        ALog.i("send ===> " + wifiSocketClient.localSocketClient.isConnected)
        if (wifiSocketClient.localSocketClient.isConnected) {
            wifiSocketClient.localSocketClient.sendData(data)
        } else {
            ALog.i("sendData ===>  isDisconnected")
            // Reconnect first and resend the data once the connection is up
            synchronized(wifiSocketClient.localSocketClient) {
                wifiSocketClient.localSocketClient.registerSocketClientDelegate(object : SocketClientDelegate {

                    override fun onResponse(client: SocketClient?, responsePacket: SocketResponsePacket) {

                    }

                    override fun onConnected(client: SocketClient?) {
                        ALog.i("sendData ===>  onConnected ")
                        // The delegate removes itself on the first connect, so this data is resent
                        // only once and not on every later reconnect.
                        client?.removeSocketClientDelegate(this)
                        Observable.timer(
                            1500,
                            TimeUnit.MILLISECONDS
                        )
                            .subscribe {

                                ALog.i("wifi-sendData ===>" + String(data))
                                // Calls send again instead of sendData, so isConnected is checked
                                // again; if the link dropped during the 1500 ms, another one-shot
                                // delegate and connect attempt follow.
                                send(data)
                            }
                    }

                    override fun onDisconnected(client: SocketClient?) {
                        ALog.i("sendData ===>  onDisconnected ")
                    }
                })
                wifiSocketClient.connect()
            }
        }
    }

    /**
     * A set, so adding the same receiver twice still delivers each message to it once, in the
     * order receivers were added.
     */
    private val wifiReceiverList = LinkedHashSet<SocketReceiver>()

    fun addReceiver(receiver: SocketReceiver) {
        synchronized(wifiReceiverList) {
            wifiReceiverList.add(receiver)
        }
    }

    fun removeReceiver(receiver: SocketReceiver?) {
        synchronized(wifiReceiverList) {
            wifiReceiverList.remove(receiver)
        }
    }

    private fun onReceive(retUrl: String, retCode: String, retMsg: String, data: String) {
        synchronized(wifiReceiverList) {
            // A retcode equal to ErrorCode.SUCCESS goes to onReceiver with the raw data string;
            // any other code becomes a CodeException passed to onError together with the code,
            // message and data.
            val ret = retCode.toInt() == ErrorCode.SUCCESS
            // Every receiver whose route equals the packet's api is called while the lock is held;
            // if no route matches, the packet is dropped.
            wifiReceiverList.filter {
                it.route == retUrl
            }.forEach {
                if (ret) {
                    it.onReceiver(data)
                } else {
                    it.onError(
                        ErrorCode.CodeException(
                            retCode.toInt(),
                            retMsg,
                            data
                        ), retCode.toInt(), retMsg, data
                    )
                }
            }
        }
    }

}
