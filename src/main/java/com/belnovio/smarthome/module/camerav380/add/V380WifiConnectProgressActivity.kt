/*
 * Runs the camera Wi‑Fi setup screen. It saves the entered credentials, asks V380Manager to start
 * a smart connection and shows a two‑minute countdown. After 20 seconds it checks the device list
 * every 2 seconds, and on the first non‑empty result it opens V380NetworkAccessActivity and closes
 * itself. The `disposable` field ends up holding the current polling chain, so a retry or
 * onDestroy can stop it.
 */
package com.belnovio.smarthome.module.camerav380.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.talrarix.sourdough.etc.ALog
import com.lib.funsdk.support.FunWifiPassword
import com.macrovideo.sdk.objects.DeviceInfo
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.socket.SocketApiManager
import com.belnovio.smarthome.base.start as startWithExtras
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.view.CountDownProgressBar
import com.belnovio.smarthome.module.camerav380.v380.V380Manager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wifi_connect_progress.*
import java.util.concurrent.TimeUnit

/**
 * 连接界面
 */
class V380WifiConnectProgressActivity : BaseActivity() {

    companion object {
        const val INTENT_SSID = "intent_ssid"
        const val INTENT_WIFIPWD = "intent_wifipwd"

        /**
         * The extras set here are read back in onCreate and passed to startQuickSetting.
         */
        fun start(context: Context, ssid: String, wifiPwd: String) {
            startWithExtras(V380WifiConnectProgressActivity::class, context) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_WIFIPWD, wifiPwd)
            }
        }
    }

    val tag = "@V380Manager"

    var disposable: Disposable? = null

    var isTimeOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_connect_progress)

        val ssid = intent.getStringExtra(INTENT_SSID)
        val wifiPwd = intent.getStringExtra(INTENT_WIFIPWD)

        // The first attempt starts at once, and the button can restart it later.
        this.startQuickSetting(ssid, wifiPwd)

        // While the countdown runs the button cancels. After a timeout it starts the whole
        // sequence again with the same credentials.
        vConnect.setOnClickListener {
            if (isTimeOut) {
                this.startQuickSetting(ssid, wifiPwd)
            } else {
                finish()
            }
        }

        //onsocket还没有开启上 防止在配网时突然socket断开
        SocketApiManager.socketDisconnectedListen()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                // A reconnect check runs only when the local client is not already connecting.
                if (!SocketApiManager.socketClient.localSocketClient.isConnecting()) {
                    checkSocketConnect()
                }
            }
    }

    override fun onDestroy() {
        // Stopping the smart connection and the polling here keeps a late device result from
        // opening the next screen after this one is gone.
        this.stopQuickSetting()
        disposable?.dispose()
        super.onDestroy()
    }


    //开始监听配网状态
    private fun startQuickSetting(ssid: String, wifiPwd: String) {

        // Reset so a retry puts the button back into cancel mode, and stop the earlier polling.
        isTimeOut = false
        disposable?.dispose()
        vConnect.text = "取消"
        // 2 * 60 * 1000 = 120000 ms, so the timeout fires two minutes after each start.
        vProgress.setDuration(2 * 60 * 1000, {
            showToast("连接超时,请重试")
            isTimeOut = true
            vConnect.text = "重新连接"
        })

        FunWifiPassword.getInstance().saveWifiPassword(ssid, wifiPwd)
        //开启监听配置网络
        V380Manager.startConnection(ssid, wifiPwd)

        // Inside doOnNext the timer's handle is replaced by the interval's handle. Disposing in
        // the first 20 s cancels the timer, and disposing later stops the polling.
        disposable = Observable.timer(20 * 1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                //监听到有设备就连接成功
                disposable = Observable.interval(2 * 1000, TimeUnit.MILLISECONDS)
                    .flatMap {
                        // Each tick stops the device scan before it reads the list.
                        V380Manager.stopScanDev()
                        return@flatMap V380Manager.getDeviceList()
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { list: ArrayList<DeviceInfo> ->
                        ALog.i("$tag list=>${list.size}")
                        if (list.isNotEmpty()) {
                            val intent = Intent()
                            intent.setClass(this, V380NetworkAccessActivity::class.java)
                            startActivity(intent)

                            // Disposing here stops later ticks from opening the next screen again.
                            this.stopQuickSetting()
                            disposable?.dispose()
                            finish()
                        }
                    }
                    .subscribe()
            }
            .subscribe()
    }

    private fun stopQuickSetting() {
        V380Manager.stopSmartConnection()
    }
}
