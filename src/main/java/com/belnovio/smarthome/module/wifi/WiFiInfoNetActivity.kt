/*
 * Sends WiFi credentials to a smart plug over a local socket, then waits up to two minutes for the
 * new device to appear in the account's WiFi device list. onCreate packs the user id, SSID and
 * password into a JSON string, which onConnected sends once the socket is up. onResponse records
 * the reported mac and disconnects when the config call succeeds. Meanwhile a 120 s CountDownTimer
 * and server notifications both re-fetch the list through wiFiDevice; a matching device goes to
 * joinGroup, which stops polling and offers a rename dialog before opening the main page.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import cn.talrarix.sourdough.etc.ALog

import com.orhanobut.dialogplus.DialogPlus
import com.vilyever.socketclient.SocketClient
import com.vilyever.socketclient.helper.SocketClientDelegate
import com.vilyever.socketclient.helper.SocketClientSendingDelegate
import com.vilyever.socketclient.helper.SocketPacket
import com.vilyever.socketclient.helper.SocketResponsePacket
import com.belnovio.smarthome.MainActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.Json
import com.belnovio.smarthome.base.activity.ReconnectionActivity
import com.belnovio.smarthome.base.dialog.openEditTextDialog2
import com.belnovio.smarthome.base.socket.GatewaySocketClient
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.CountDownProgressBar
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.user.UserApi
import com.belnovio.smarthome.wifisocket.WifiSocketApiManager
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import com.belnovio.smarthome.wifisocket.wifidevstate.WifiDevStatusApi
import com.belnovio.smarthome.wifisocket.wifinotify.WifiNotifyApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_gateway_into_net.*

import org.json.JSONObject

class WiFiInfoNetActivity : ReconnectionActivity(), SocketClientDelegate, SocketClientSendingDelegate {


    private val socketClient by lazy { GatewaySocketClient.getInstance() }

    /**
     * Set once by getLatest; wiFiDevice treats any device whose numeric room_id is above this as
     * newly added.
     */
    private var devIdMax = 0                   //已有设备room_id的最大值


    var disposable: Disposable? = null


    private var jsonStr = ""
    private var isRecv = false
    private var isTimeOut = false
    /**
     * Filled from the data of each socket reply in onResponse; while null, refreshes can match
     * only by room_id.
     */
    private var mac: String? = null
    /**
     * Accumulated text of the on-screen log; only appendLogToView changes it.
     */
    var logtext = ""
    /**
     * Runs 120 s with 1 s ticks, the same length as the progress bar set in begain; joinGroup
     * cancels it once a device is found, and onDestroy cancels it too.
     */
    var timer: CountDownTimer = object : CountDownTimer(120000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division: 110000 ms left gives 110 and triggers a refresh, 115000 ms gives
            // 115, which is outside 1..110, and 7000 ms gives 7, not a multiple of 5.
            val seconds = millisUntilFinished / 1000
            // Rewritten on every tick, replacing the hint that begain set.
            vTipsText.text = getString(R.string.dev_onlin_beging)
            // 倒计时期间每5秒刷新一次WiFi设备列表
            if (seconds in 1..110 && seconds % 5 == 0L) {
                UpdataWifiDevList()
            }
        }

        override fun onFinish() {
            // One last refresh when the count ends.
            UpdataWifiDevList()
        }
    }
    /**
     * Rename dialog from joinGroup, kept so that repeated matches do not open a second one.
     */
    internal var dialog: DialogPlus? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_into_net)
        val userId = UserApi.getUserId()
        val ssid = this.intent.getStringExtra(INTENT_SSID) ?: ""
        val pwd = this.intent.getStringExtra(INTENT_PWD) ?: ""

        val data = HashMap<String, String>().apply {
            put("uid", userId)
            put("ssid", ssid)
            put("passwd", pwd)
        }
        // Built once; sendData sends this same string on every connect, including retries from the
        // button.
        jsonStr = Json.stringify(data)

        // Timer ticks run on the main thread after onCreate returns, so devIdMax from getLatest is
        // ready before the first refresh.
        begain()
        getLatest()
        // Delegates are registered before connect() so that connection and reply events reach this
        // activity.
        socketClient.localSocketClient.registerSocketClientDelegate(this)
        socketClient.localSocketClient.registerSocketClientSendingDelegate(this)
        socketClient.connect()
        appendLogToView("正在连接WiFi插座...")
        vConnect.setOnClickListener {
            // After a time-out the button reads "重新连接": start over instead of leaving.
            if (isTimeOut) {
                begain()
                socketClient.connect()
                return@setOnClickListener
            }
            // Otherwise the button acts as 取消: back to the product list, clearing the activities
            // above it.
            val intent = Intent(this, WIFIProductsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        }
    }

    private fun begain() {
        isTimeOut = false
        vConnect.text = "取消"
        vTipsText.text = "请将设备尽量靠近路由器"
        // The bar times out on its own; unless joinGroup has set isSuccess by then, the screen
        // switches to retry mode and the button restarts through begain.
        vProgress.setDuration(120 * 1000, CountDownProgressBar.OnFinishListener {
            if (!vProgress.isSuccess) {
                showToast("连接超时,请重试")
                isTimeOut = true
                vConnect.text = "重新连接"
                vTipsText.text = getString(R.string.dev_chack_net)
            }
        })
        StatrTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("myj--->", "onDestroy")
        // Unregistering stops socket callbacks from reaching this destroyed activity.
        socketClient.localSocketClient.disconnect()
        socketClient.localSocketClient.removeSocketClientDelegate(this)

        socketClient.localSocketClient.removeSocketClientSendingDelegate(this)
        disposable?.dispose()
        timer?.cancel()
    }

    private fun getLatest() {
        // Example: cached room_ids "3", "12" and "" give 12; a non-numeric id counts as 0. With no
        // cached list devIdMax stays 0, so any device with a positive room_id counts as new.
        if (UserHomeCache.wifiDevList != null && !UserHomeCache.wifiDevList!!.dev_list.isEmpty()) {
            for (bean in UserHomeCache.wifiDevList!!.dev_list) {
                Log.i("wifidev--->", bean.room_id)
                if (bean.room_id.length > 0) {
                    devIdMax = Math.max(devIdMax, bean.room_id.toIntOrNull() ?: 0)
                }

            }
            Log.i("devIdMax-->", devIdMax.toString())
        }

    }

    private fun wiFiDevice() {

        // Zipped with the status request, so one merged list is emitted only after both return.
        val devListObservable = WIfiDevListApi.getWifiDevList().map { it.dev_list }
        // 状态
        val devStateObservable = WifiDevStatusApi.getWifiDevStateList()

        Observable.zip(devListObservable, devStateObservable,
                BiFunction<ArrayList<DevListResult.DevListBean>, HashMap<String, Any>, ArrayList<LocalDevInfo>> { devList, stateMap ->
                    WIfiDevListApi.devListStateMerge(devList, stateMap)
                })
                .doOnNext {
                    // The merged list is cached before the main thread sees it.
                    UserHomeCache.wifiLocalDev = it
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    for (wifiLocalDev in it) {
                        Log.i("myj--->", "name--->" + wifiLocalDev.devListBean.mac)
                        Log.i("devIdMax-->", devIdMax.toString())
                        Log.i("wifidev-->", wifiLocalDev.devListBean.room_id)
                        // A device counts as the one just configured when its mac equals the
                        // plug's reply or its room_id is above every room_id known at start; each
                        // match on each refresh calls joinGroup.
                        if (wifiLocalDev.devListBean.mac == mac || devIdMax < (wifiLocalDev.devListBean.room_id.toIntOrNull() ?: 0)) {
                            joinGroup(wifiLocalDev.devListBean)

                        }
                    }
                }
    }

    //进入主页
    internal fun finishGotoMain() {
        App.goToPageOne = true
        start(MainActivity::class, this)
        finish()
    }

    //设备加入分组并修改名称
    private fun joinGroup(devListBean: DevListResult.DevListBean) {
        // Can run for the same device on several refreshes; only the first success opens a dialog,
        // later ones return early while it shows.
        WIfiDevListApi.joinGroup(devListBean.dev_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {


                    // Marking success before the bar ends keeps its listener out of the timeout
                    // state, and cancelling the timer ends polling.
                    vProgress.isSuccess = true
                    cancelTimer()
                    if (dialog != null && dialog!!.isShowing) {
                        return@subscribe
                    }
                    // The first callback renames the device with the entered name and then opens
                    // the main page; the second opens the main page without renaming.
                    dialog = openEditTextDialog2(this, devListBean.dev_name, "", { name ->
                        WIfiDevListApi.EditeDevice(devListBean.dev_id, name, devListBean.is_hide, devListBean.pic)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    showToast(R.string.success_edit)
                                    finishGotoMain()

                                }

                    }, {

                        finishGotoMain()
                    })
                }
    }

    private fun initNotify() {
        //重连成功,连接通知
        WifiNotifyApi.notify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Notifications carrying an error are dropped.
                    if (it.e != null) return@subscribe
                    val data = it.data
                    if (data != null && data.type == "device") {
                        Log.i("myj--->", "notify")
                        // The notified version is stored before the refresh, whereas
                        // UpdataWifiDevList clears it.
                        App.wifi_devList_ver = data.ver
                        wiFiDevice()
                    }

                }
    }

    private fun sendData() {
        appendLogToView("准备发送数据...")
        // The reply to this string arrives in onResponse.
        socketClient.localSocketClient.sendString(jsonStr)


    }

    private fun appendLogToView(logText: String) {
        // The emitted value is ignored; the append and the view update run in doOnNext on the main
        // thread, so socket callbacks can call this.
        Observable.just(logtext).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext({
                    logtext += "\n" + logText
                    vLog.text = logtext
                })
                .subscribe()
    }

    override fun onResponse(client: SocketClient?, responsePacket: SocketResponsePacket) {
        Log.i("myj--->", "aaaa---->" + responsePacket.message)
        val msgTxt = responsePacket.message

        appendLogToView("收到WiFi插座返回数据...")
        // A reply that is not JSON, or that lacks api, data, retcode or message, makes these calls
        // throw JSONException.
        val json = JSONObject(msgTxt)
        val api = json.getString("api")
        val dataJson = json.getString("data")
        val retcode = json.getString("retcode")
        val message = json.getString("message")
        // mac is taken from every reply, before the api and retcode check.
        mac = Json.parse<WiFiSocketInfo>(dataJson).mac

        // Success needs both this api name and retcode "0"; then the plug connection is closed
        // because its work is done.
        if (api == "wifiDeviceConfig" && retcode == "0") {
            appendLogToView("验证WiFi插座返回数据正确...")
            isRecv = true
            appendLogToView("开始主动断开网关连接...")
            socketClient.localSocketClient.disconnect()
        }
    }

    private fun StatrTimer() {

        if (timer != null) {
            // Resets the hint colour and then starts the 120 s countdown.
            vTipsText.setTextColor(resources.getColor(R.color.textDark))
            timer!!.start()
        }
    }

    private fun UpdataWifiDevList() {
        Log.e("updata-----------", WifiSocketApiManager.wifiSocketIsConnected.toString())
        // If the WiFi socket has dropped, checkSocketConnect runs first; the refresh below runs
        // either way.
        if (!WifiSocketApiManager.wifiSocketIsConnected) {
            checkSocketConnect()
        }
        // The list version is cleared before each timer-driven refresh.
        App.wifi_devList_ver = ""
        wiFiDevice()
    }

    internal fun cancelTimer() {
        if (timer != null)
            timer!!.cancel()
    }

    override fun onConnected(client: SocketClient?) {
        ALog.i("[gateway]onConnected==")
        appendLogToView("连接WiFi插座成功...")
        // Credentials go out as soon as the connection is up, including after a retry from the
        // button.
        sendData()
    }

    override fun onDisconnected(client: SocketClient?) {
        ALog.i("[gateway]onDisconnected==")
        appendLogToView("断开WiFi插座连接...")
    }

    override fun onSendPacketBegin(client: SocketClient?, packet: SocketPacket?) {
        appendLogToView("开始发送数据...")
    }

    override fun onSendPacketEnd(client: SocketClient?, packet: SocketPacket) {
        appendLogToView("发送数据完成...")
        ALog.i("[gateway]onSend => SocketClient: onSendPacketEnd: " + (packet.data?.size ?: 0) + " bytes")
    }

    override fun onSendingPacketInProgress(client: SocketClient?, packet: SocketPacket?, progress: Float, sendedLength: Int) {

    }

    override fun onSendPacketCancel(client: SocketClient?, packet: SocketPacket?) {

    }

    override fun onConnectIdentifyWifiSuccess() {
        super.onConnectIdentifyWifiSuccess()
        Log.i("myj--->", "onConnectIdentifyWifiSuccess")
        // Each identify success adds another notification subscription through initNotify.
        initNotify()
    }

    companion object {

        const val INTENT_SSID = "intent_ssid"
        const val INTENT_PWD = "intent_pwd"
        /**
         * Launch helper that passes SSID and password as the extras onCreate reads.
         */
        fun start(context: Context, ssid: String, pwd: String) {
            start(WiFiInfoNetActivity::class, context) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_PWD, pwd)
            }
        }
    }


}
