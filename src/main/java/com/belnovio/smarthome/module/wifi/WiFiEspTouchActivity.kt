/*
 * Runs ESPTouch provisioning for a new device. The Wi-Fi SSID, BSSID and password come from the
 * intent extras set by start; an EsptouchTask is built from them and run off the main thread, and
 * it reports back through onEsptouchResultAdded. A successful result's bssid goes to
 * DevListApi.addWiFiNewDevice. If the reply lists a device, the screen returns RESULT_OK, opens
 * DevModifyActivity for it and finishes; if the list is empty, a two-second timer keeps asking
 * again. A failed result shows a tips dialog that closes the screen, and wifiSuccess decides
 * whether back asks for confirmation or just finishes.
 */
package com.belnovio.smarthome.module.wifi

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import cn.talrarix.sourdough.context.startForResult

import com.espressif.iot.esptouch.EsptouchTask
import com.espressif.iot.esptouch.IEsptouchListener
import com.espressif.iot.esptouch.IEsptouchResult
import com.espressif.iot.esptouch.util.ByteUtil
import com.espressif.iot.esptouch.util.TouchNetUtil
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.TipsDialog
import com.belnovio.smarthome.bean.device.AddWiFiResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.set.system.devmanager.DevModifyActivity
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_wifi_esp_touch.*

import rx_activity_result2.Result

/**
 * WIFI添加页面，配置设备网络
 */
class WiFiEspTouchActivity : BaseActivity(), IEsptouchListener {
    /**
     * Created in connectWifi during onCreate; notifyDialog interrupts it before finishing.
     */
    private var espTouchTask: EsptouchTask? = null
    //WiFi的mac地址
    private var wifiBssid: String? = null
    //是否添加WiFi设备成功
    private var wifiSuccess = false
    //广播形式
    private val BROAD_CAST = 1
    //连接个数
    private val DEVICE_COUNT = 1
    //配置失败后获取mac次数
    private var addCount = 0
    /**
     * Handle of the polling timer; non-null means a timer is running, so addWifiDevice starts at
     * most one and disposes it once a device is found or retries run out.
     */
    private var disposable: Disposable? = null

    /**
     * Confirming only interrupts and finishes when espTouchTask is set, which connectWifi does
     * from onCreate.
     */
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.termination_add_device_dialog), {
            if (espTouchTask != null) {
                espTouchTask!!.interrupt()
                finish()
            }
        })
    }
    /**
     * Text starts empty and is filled by espTouchResult before showing; confirming dismisses it
     * and closes the activity.
     */
    private val tips: TipsDialog by lazy {
        TipsDialog(this, "", "", {
            it.dismiss()
            finish()
        })
    }

    companion object {
        private const val INTENT_SSID = "ssid"
        private const val INTENT_BSSID = "bssid"
        private const val INTENT_WIFIPWD = "pwd"

        /**
         * The three extras are read back by connectWifi; the Observable emits when this activity
         * finishes, carrying RESULT_OK only after addWifiDevice found a device.
         */
        fun start(activity: AppCompatActivity, ssid: String, bssid: String, wifiPwd: String): Observable<Result<AppCompatActivity>> {
            return WiFiEspTouchActivity::class.startForResult(activity) {
                putExtra(INTENT_SSID, ssid)
                putExtra(INTENT_BSSID, bssid)
                putExtra(INTENT_WIFIPWD, wifiPwd)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_esp_touch)
        //连接WiFi
        connectWifi()
        // 120000 ms gives a two-minute progress run; the timeout toast shows only if addWifiDevice
        // has not set isSuccess by then.
        vProgress.setDuration(120000) {
            if (!vProgress.isSuccess) {
                showToast("连接超时,请重试")
            }
        }
        layoutWifiTitle.findViewById<ImageView>(R.id.vReturn).setOnClickListener {
            if (!wifiSuccess) {
                notifyDialog.dialog.show()
            } else {
                finish()
            }
        }
    }

    /**
     * 开始WiFi配对
     */
    private fun connectWifi() {
        //获取WiFi帐号密码
        val ssid = intent.getStringExtra(INTENT_SSID)
        val pwd = intent.getStringExtra(INTENT_WIFIPWD)
        val bssid = intent.getStringExtra(INTENT_BSSID)
        //初始esp配网类
        val apSsidBytes = ByteUtil.getBytesByString(ssid)
        // The BSSID string is parsed to bytes by TouchNetUtil, while the SSID and password are
        // converted by ByteUtil.
        val apBssidBytes = TouchNetUtil.parseBssid2bytes(bssid)
        val apPasswordBytes = ByteUtil.getBytesByString(pwd)
        espTouchTask =
            EsptouchTask(apSsidBytes, apBssidBytes, apPasswordBytes, applicationContext)
        // Broadcast mode and the listener are set before execution so no result is missed.
        espTouchTask!!.setPackageBroadcast(true)
        espTouchTask!!.setEsptouchListener(this)

        // executeForResults blocks while provisioning, so observeOn moves it to Schedulers.io; the
        // emitted value 1 from BROAD_CAST is its argument.
        Observable.create<Int> { emitter ->
            emitter.onNext(BROAD_CAST)
        }
            .observeOn(Schedulers.io())
            .subscribe { t -> espTouchTask!!.executeForResults(t) }
    }

    /**
     * WiFi配对过程
     */
    override fun onEsptouchResultAdded(result: IEsptouchResult?) {
        if (result != null) {
            // Kept so the polling timer in addWifiDevice can retry with this BSSID.
            wifiBssid = result.bssid
        }
        espTouchResult(result!!)
    }

    /**
     * 设置监听返回键，返回时弹框提示
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!wifiSuccess) {
                // The dialog appears one second later on the main thread; bindUntilEvent drops it
                // if the activity is destroyed first.
                Flowable.timer(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent<Long>(ActivityEvent.DESTROY))
                    .subscribe {
                        notifyDialog.dialog.show()
                    }
            } else {
                finish()
            }
            // Back is consumed in both branches, so the default handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * WiFi配对结果
     */
    private fun espTouchResult(result: IEsptouchResult) {
        // Moves handling to the main thread so dialogs and vProgress are touched there.
        Observable.create<IEsptouchResult> { emitter ->
            emitter.onNext(result)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t ->
                if (t != null) {
                    if (t.isSuc) {
                        // The first request uses the result's bssid; timer retries use wifiBssid.
                        addWifiDevice(t.bssid)
                    } else {
                        tips.setTipsText(getString(R.string.wifi_device_touch_fail))
                        wifiSuccess = false
                        vProgress.isSuccess = false
                        tips.dialog.show()
                    }
                }
            })
    }

    /**
     * 获取添加设备列表
     */
    internal fun addWifiDevice(bssid: String) {
        DevListApi.addWiFiNewDevice(bssid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result: AddWiFiResult ->
                val dev_arr = result.dev_arr
                // A non-empty dev_arr stops polling, marks success and passes the first device,
                // wrapped in a one-element list at index 0, to DevModifyActivity.
                if (dev_arr.isNotEmpty()){
                    if (disposable != null) {
                        disposable!!.dispose()
                        disposable = null
                    }
                    val dev_bean = dev_arr[0]
                    wifiSuccess = true
                    vProgress.isSuccess = true
                    val localDev = LocalDevInfo(null, dev_bean)
                    val list: ArrayList<LocalDevInfo> = ArrayList()
                    list.add(localDev)
                    // Set before finish so the caller of start receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    DevModifyActivity.start(this, list, 0, false).subscribe()
                    finish()
                } else {
                    // Example: the first empty reply, with addCount at 0, starts the timer. Each
                    // tick raises the count and requests again, so after about nine ticks (around
                    // 18 s) the count reaches 9 and the next empty reply disposes the timer.
                    if (addCount < 9) {
                        //10次不成功，停止等待
                        // only one polling timer at a time
                        if (disposable == null) {
                            disposable =
                                Flowable.interval(2, 2, TimeUnit.SECONDS)
                                    .subscribeOn(Schedulers.io())
                                    .compose(bindUntilEvent<Long>(ActivityEvent.DESTROY))
                                    .subscribe {
                                        // Counted per tick rather than per reply, so slow replies
                                        // do not extend the number of retries.
                                        addCount++
                                        addWifiDevice(wifiBssid!!)
                                    }
                        }
                    } else {
                        if (disposable != null) {
                            disposable!!.dispose()
                            disposable = null
                        }
                    }
                }
            }
    }
}
