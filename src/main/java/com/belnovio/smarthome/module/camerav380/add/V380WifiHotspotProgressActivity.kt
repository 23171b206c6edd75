/*
 * Sends the Wi-Fi SSID, password and BSSID to the camera in hotspot mode while a two-minute
 * countdown runs. On result 256 it waits 20 seconds, then polls startScanDev every 5 seconds until
 * a device with the camera's MAC appears, opens V380NetworkAccessActivity and closes. The send and
 * its timer live in the CompositeDisposable, but the repeating scan is held in a separate field. A
 * retry and onDestroy must therefore release both.
 */
package com.belnovio.smarthome.module.camerav380.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import cn.talrarix.sourdough.etc.ALog
import com.macrovideo.sdk.objects.DeviceInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.base.view.CountDownProgressBar
import com.belnovio.smarthome.module.camerav380.v380.V380Manager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 摄像头热点连接类型界面
 */
class V380WifiHotspotProgressActivity : BaseActivity() {

    companion object {

        const val INTENT_SSID = "intent_ssid"

        const val INTENT_WIFIPWD = "intent_wifipwd"

        const val INTENT_BSSID = "intent_bssid"

        const val INTENT_DEVICEINFO = "intent_device"

        /**
         * Packs the values under the keys above, and onCreate reads them back with the same keys.
         * The DeviceInfo goes in as a Parcelable.
         */
        fun start(context: Context, ssid: String, wifiPwd: String, wifiBssid: String, deviceInfo: DeviceInfo) {
            start(V380WifiHotspotProgressActivity::class, context) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_WIFIPWD, wifiPwd)
                putExtra(INTENT_BSSID, wifiBssid)
                putExtra(INTENT_DEVICEINFO, deviceInfo)
            }
        }
    }

    val tag = "@V380Manager"
    /**
     * The camera being set up; scan results are matched against its strMac. startQuickSetting
     * forces it non-null, so a missing extra throws there.
     */
    var deviceInfo: DeviceInfo? = null
    /**
     * Holds the repeating scan outside the composite, so a match can stop just the scan.
     */
    var disposable: Disposable? = null
    private val quickSettingDisposables = CompositeDisposable()
    //是否连接超时
    private var isTimeOut = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_connect_progress)

        val ssid = intent.getStringExtra(INTENT_SSID)
        val wifiPwd = intent.getStringExtra(INTENT_WIFIPWD)
        val bssid = intent.getStringExtra(INTENT_BSSID)
        deviceInfo = intent.getParcelableExtra<DeviceInfo>(INTENT_DEVICEINFO)
        startQuickSetting(ssid, wifiPwd, bssid)

        // One button both cancels and retries: isTimeOut, set only by the countdown callback,
        // decides which. A retry reuses the extras read above.
        findViewById<Button>(R.id.vConnect).setOnClickListener {
            if (isTimeOut) {
                startQuickSetting(ssid, wifiPwd, bssid)
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        quickSettingDisposables.dispose()
        // The scan is not in the composite, so it needs its own dispose; without it, polling would
        // outlive the screen.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun startQuickSetting(ssid: String, wifiPwd: String, wifiBssid: String) {
        // clear() rather than dispose() keeps the composite usable for the new subscriptions.
        // Together with disposing the scan, this drops an earlier attempt before a retry.
        quickSettingDisposables.clear()
        disposable?.dispose()
        isTimeOut = false
        val btnConnect = findViewById<Button>(R.id.vConnect)
        btnConnect.text = "取消"
        val progress = findViewById<CountDownProgressBar>(R.id.vProgress)
        // 1000 * 60 * 2 = 120,000 ms. The callback only sets the flag and relabels the button; it
        // does not stop the send or the scan.
        progress.setDuration(1000 * 60 * 2) {
            showToast("连接超时,请重试")
            isTimeOut = true
            findViewById<Button>(R.id.vConnect).text = "重新连接"
        }
        // Runs the send on the io scheduler and delivers its result on the main thread. The empty
        // error handler swallows a failed send.
        quickSettingDisposables.add(V380Manager.startWifiHotspotConnection(ssid, wifiPwd, deviceInfo!!, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Only the 256 result starts scanning; any other value, or a camera that does not
                // answer the login, leaves just the countdown running.
                if (it != null) {
                    // 256: Wi-Fi info was sent to the camera successfully
                    if (it == 256) {
                        // Waits 20,000 ms, and interval's first tick adds another 5,000 ms, so the
                        // first scan runs about 25 s after result 256.
                        quickSettingDisposables.add(Observable.timer(1000 * 20, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                disposable = Observable.interval(5 * 1000, TimeUnit.MILLISECONDS)
                                    .flatMap {
                                        V380Manager.startScanDev()
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext {
                                        ALog.i("$tag list=>${it.size}")
                                        if (it.isNotEmpty()) {
                                            val matchedDevices = ArrayList<DeviceInfo>()
                                            for (info in it) {
                                                // A device counts only if its strMac exactly equals
                                                // the configured camera's.
                                                if (info.strMac == deviceInfo!!.strMac) {
                                                    matchedDevices.add(info)
                                                }
                                            }
                                            for (i in matchedDevices) {
                                                val intent = Intent()
                                                intent.setClass(
                                                    this@V380WifiHotspotProgressActivity,
                                                    V380NetworkAccessActivity::class.java
                                                )
                                                startActivity(intent)
                                                // Stops further polls before finish() closes the
                                                // screen; the new screen is started without extras.
                                                disposable?.dispose()
                                                finish()
                                            }
                                        }
                                    }
                                    .subscribe()
                            }
                            .subscribe())
                    }
                }

            }, {}))
    }
}
