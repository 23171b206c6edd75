/*
 * Runs the screen that hands Wi-Fi credentials to a gateway and waits until the server reports the
 * gateway as bound. onCreate builds a JSON payload of uid, ssid and passwd, registers this
 * activity as socket delegate and connects; onConnected sends the payload, and a "recv" reply sets
 * isRecv and drops the local link. A 5-second poll then calls checkSocketConnect once the phone's
 * network is usable again. The server's new-SN notification stores currentSn and shows the success
 * dialog. A 120-second progress timeout turns the cancel button into a retry, and onDestroy
 * unregisters the delegates and stops the poll.
 */
package com.belnovio.smarthome.module.gateway.config

import android.content.Context
import android.os.Bundle

import cn.talrarix.sourdough.etc.ALog

import com.trello.rxlifecycle3.android.ActivityEvent
import com.vilyever.socketclient.SocketClient
import com.vilyever.socketclient.helper.SocketClientDelegate
import com.vilyever.socketclient.helper.SocketClientSendingDelegate
import com.vilyever.socketclient.helper.SocketPacket
import com.vilyever.socketclient.helper.SocketResponsePacket
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.activity.ReconnectionActivity
import com.belnovio.smarthome.base.dialog.SuccessTipsDialog
import com.belnovio.smarthome.base.socket.GatewaySocketClient
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.user.MyUser
import com.belnovio.smarthome.socketapi.gateway.GatewayApi
import com.belnovio.smarthome.socketapi.gateway.YaGateway
import com.belnovio.smarthome.utils.netstate.YaNetwork

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_gateway_into_net.*

class GatewayIntoNetActivity : ReconnectionActivity(), SocketClientDelegate, SocketClientSendingDelegate {
    private var disposable: Disposable? = null
    // Set only by onResponse on a "recv" reply and cleared by the poll after it reconnects, so
    // checkSocketConnect runs once per reply.
    private var isRecv = false
    // Set by the progress timeout callback and reset by begain; it decides whether vConnect
    // retries or closes the screen.
    private var isTimeOut = false
    private val socketClient: GatewaySocketClient by lazy { (GatewaySocketClient.getInstance()) }
    // Built once in onCreate and sent unchanged on every connection, including retries.
    private var jsonStr = ""

    // Written from the server notification before the dialog is shown, and read by the confirm
    // handler to pick the gateway to switch to.
    var currentSn = ""

    // Built lazily, so the listeners are attached once, on the first show.
    private val successTipsDialog by lazy {
        val tipsDialog = SuccessTipsDialog(this)
        tipsDialog.vClose.setOnClickListener {
            MainActivity.start(this)
        }
        tipsDialog.vConfirm.setOnClickListener {
            // The request's result arrives later on the main thread, where it updates the home
            // cache with currentSn, opens MainActivity and signals chooseSnObservableEmitter;
            // finish() below runs without waiting for it.
            GatewayApi.switchSn(currentSn).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { info ->
                        tipsDialog.cancel()
                        UserHomeCache.switchGateway(info, currentSn)
                        MainActivity.start(this)
                        MainActivity.chooseSnObservableEmitter?.onNext(true)
                    }
            if (tipsDialog.isShowing()) {
                tipsDialog.cancel()
            }
            finish()
        }
        return@lazy tipsDialog
    }

    fun getDisposable(): Disposable? {
        return disposable
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    var logtext = ""
        set(value) {
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_into_net)
        val uid = MyUser.getUid()
        val ssid = intent.getStringExtra(INTENT_SSID) ?: ""
        val pwd = intent.getStringExtra(INTENT_PWD) ?: ""
        val jsonMap = HashMap<String, String>()
        jsonMap["uid"] = uid
        jsonMap["ssid"] = ssid
        jsonMap["passwd"] = pwd
        // The payload is fixed here; changing credentials needs a new activity start.
        jsonStr = Json.stringify(jsonMap)
        begain()

        socketClient.localSocketClient.registerSocketClientDelegate(this)
        socketClient.localSocketClient.registerSocketClientSendingDelegate(this)
        // Delegates are registered before connecting so onConnected, and with it sendData, is not
        // missed.
        socketClient.connect()
        appendLogToView("正在连接网关...")

        vConnect.setOnClickListener {
            // After a time-out the button reads "重新连接": start over instead of leaving.
            if (isTimeOut) {
                begain()
                socketClient.connect()
            } else {
                finish()
            }
        }


        // This interval is not tied to the lifecycle, so onDestroy must dispose it. If "recv"
        // arrives at 7 s, the tick at 10 s checks the network; a false result leaves isRecv set
        // and the 15 s tick tries again.
        disposable = Observable.interval(5000, TimeUnit.MILLISECONDS)
                .flatMap { YaNetwork.isNetSuccess(this) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (isRecv) {
                        if (it) {
                            appendLogToView("收到数据且网络可用,开始重连服务器...")
                            checkSocketConnect()
                            isRecv = false
                        }
                    }
                }
                .subscribe()

        // bindUntilEvent ends this subscription on DESTROY. An sn of "-1" shows the
        // gateway_use_admin text, and any other value shows gateway_use_admin_success.
        YaGateway.onAddNewSn().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnNext {
                    appendLogToView("成功接收通知,绑定网关成功...")
                    currentSn = it.sn
                    if (it.sn=="-1"){
                        successTipsDialog.show(getString(R.string.gateway_use_admin))
                    }else{
                        successTipsDialog.show(getString(R.string.gateway_use_admin_success))
                    }
                    vProgress.isSuccess = true
                }.subscribe()

    }

    private fun begain() {
        isTimeOut = false
        vConnect.text = "取消"
        vTipsText.text = "网关正在连接网络,请耐心等待..."
        // 120 * 1000 gives a 120000 ms timeout; its callback puts the screen in the retry state
        // that vConnect checks.
        vProgress.setDuration(120 * 1000) {
            showToast("连接超时,请重试")
            isTimeOut = true
            vConnect.text = "重新连接"
            vTipsText.text = "网关连接网络失败,请重新连接."
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The socket client comes from getInstance, so this activity is removed as a delegate here
        // to stop later callbacks reaching it.
        socketClient.localSocketClient.disconnect()
        socketClient.localSocketClient.removeSocketClientDelegate(this)
        socketClient.localSocketClient.removeSocketClientSendingDelegate(this)
        disposable?.dispose()

    }

    private fun sendData() {
        appendLogToView("准备发送数据...")
        socketClient.localSocketClient.sendString(jsonStr)
    }

    private fun appendLogToView(logText: String) {
        // The emitted value is ignored; the append and the TextView update happen on the main
        // thread, so socket callbacks on other threads can log safely.
        Observable.just(logtext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    logtext += "\n" + logText
                    vLog.text = logtext
                }
                .subscribe()
    }

    companion object {
        const val INTENT_SSID = "intent_ssid"
        const val INTENT_PWD = "intent_pwd"


        /**
         * Passes the credentials as extras that onCreate reads, using an empty string when an
         * extra is absent.
         */
        fun start(context: Context, ssid: String, pwd: String) {
            GatewayIntoNetActivity::class.start(context) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_PWD, pwd)
            }
        }
    }

    override fun onResponse(client: SocketClient?, responsePacket: SocketResponsePacket) {
        //如果接收到服务器发送的返回数据,则说明网关可以使用此网络
        ALog.i("[gateway]onResponse==" + responsePacket.message)
        val message = responsePacket.message
        appendLogToView("收到网关返回数据...")
        // Only the exact text "recv" counts as the gateway accepting the network; any other reply
        // is logged and ignored.
        if ("recv" == message) {
            appendLogToView("验证网关返回数据正确...")
            isRecv = true
            appendLogToView("开始主动断开网关连接...")
            // Dropping the link here triggers onDisconnected, and the poll then handles
            // reconnecting to the server.
            socketClient.localSocketClient.disconnect()
        }

    }

    override fun onSendPacketCancel(client: SocketClient?, packet: SocketPacket?) {
    }

    override fun onSendPacketBegin(client: SocketClient?, packet: SocketPacket?) {
        appendLogToView("开始发送数据...")
    }

    override fun onSendingPacketInProgress(client: SocketClient?, packet: SocketPacket?, progress: Float, sendedLength: Int) {
    }

    override fun onSendPacketEnd(client: SocketClient?, packet: SocketPacket) {
        appendLogToView("发送数据完成...")
        val data = packet.data
        // the packet carries the Wi-Fi password, so only its size is logged
        ALog.i("[gateway]onSend => SocketClient: onSendPacketEnd: " + data.size + " bytes")
    }

    override fun onConnected(client: SocketClient?) {
        ALog.i("[gateway]onConnected==")
        appendLogToView("连接网关成功...")
        // The payload is sent on every successful connection, so a retry resends the same
        // credentials.
        sendData()
    }

    override fun onDisconnected(client: SocketClient?) {
        ALog.i("[gateway]onDisconnected==")
        appendLogToView("断开网关连接...")
    }

    override fun onConnectSnSuccess() {
        // Called after checkSocketConnect's reconnection succeeds; binding completes only when the
        // onAddNewSn notification arrives.
        super.onConnectSnSuccess()
        appendLogToView("重连服务器成功,等待服务器通知...")
    }
}
