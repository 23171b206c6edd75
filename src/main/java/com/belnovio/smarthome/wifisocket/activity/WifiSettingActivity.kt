/*
 * Settings screen for one Wi-Fi socket device. It reads the device and an optional timing task
 * from the launching intent. It sets the row titles once in onCreate, then rebinds state and
 * listeners through initData on every onResume. Rename, light switch, timing, OTA and diagnosis
 * are refused with a toast when the device is offline. Network calls run on the io scheduler and
 * deliver results on the main thread. The timing row is fed both by the intent object and by
 * LiveDataBus timestamps, which timingObserver caches in timingTs. Diagnosis shares timeoutFlag
 * between its result callback and a polling interval that reports a timeout.
 */
package com.belnovio.smarthome.wifisocket.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lib.funsdk.support.utils.SPUtil
import com.trello.rxlifecycle3.android.ActivityEvent
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult.WiFiSocketTiming
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.module.wifi.WiFiAddTimingActivity
import com.belnovio.smarthome.socketapi.wifi.WiFiSocketApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.utils.LiveDataBus
import com.belnovio.smarthome.utils.TimeDateUtils
import com.belnovio.smarthome.wifisocket.updata.WifiOtaUpdataActivity
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_wifi_setting.*
import org.norvezo.kdroid.kandy.etc.toast

class WifiSettingActivity : BaseActivity() {

    companion object {

        private const val DEVICE_ID = "dev_id"

        private const val WIFI_TIME_INFO = "wifi_time"

        /**
         * @param context 上下文
         * @param device  设备对象
         * @param wifi    时间任务实体对象
         *                启动自身
         */
        fun startActivity(
            context: Context,
            device: LocalDevInfo,
            wifi: WiFiSocketTiming?
        ) {
            // The device goes in as a Serializable inside a bundle, while the timing is put
            // directly and read back with getParcelableExtra in initialize.
            WifiSettingActivity::class.start(context) {
                val bundle = Bundle()
                bundle.putSerializable(DEVICE_ID, device)

                putExtra(WIFI_TIME_INFO, wifi)
                putExtras(bundle)
            }
        }
    }

    /**
     * Null when the extra is missing, which leaves devId, devname, is_hide and pic null as well.
     */
    private var device: LocalDevInfo? = null

    /**
     * 设备id
     */
    var devId: String? = null

    private var dev_onlin: String? = null

    /**
     * True only when the device's "online" command value is exactly "1"; it is computed once in
     * initialize and not refreshed on resume.
     */
    var isOnlin: Boolean? = false

    /**
     * 设备名称
     */
    var devname: String? = null

    /**
     * 是否隐藏
     * */
    var is_hide: String? = null

    /**
     * 设备图片
     * */
    var pic: String? = null

    var wifiTimeInfo: WiFiSocketTiming? = null

    /**
     * Last timestamp delivered by LiveDataBus, kept so initData can show it again after its own
     * visibility reset hides the row.
     */
    private var timingTs: String? = null

    /**
     * Caches the timestamp, makes the timing content visible and writes the formatted date and
     * time into it.
     */
    private val timingObserver = Observer<String> {
        timingTs = it
        wifi_device_light_timing.findViewById<LinearLayout>(R.id.tv_item_content_ll).visibility =
            View.VISIBLE
        date(it)
    }

    /**
     * 删除定时
     * */
    private val notifyDialog: ConfirmDialog by lazy {
        // Deletes the single current timing by wrapping its tid in a one-element list. On success
        // it clears both wifiTimeInfo and timingTs before calling initData, so the row is hidden
        // and the cached timestamp is not re-applied.
        ConfirmDialog(this, getString(R.string.delete_wifi_time)) {
            val timings = wifiTimeInfo
            if (timings != null) {
                showWaitDialog()
                val tid: ArrayList<String> = ArrayList();
                tid.add(timings.tid)
                WiFiSocketApi.deleteWiFiTime(tid, devId!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe {
                            wifiTimeInfo = null
                            timingTs = null
                            hideWaitDialog()
                            initData()
                        }
            }
        }
    }

    /**
     * 删除设备
     * */
    private val deleteNotifyDialog: ConfirmDialog by lazy {
        // On a successful delete the screen closes; nothing happens when devId is null.
        ConfirmDialog(this, getString(R.string.delete_wifi_device)) {
            if (devId != null) {
                showWaitDialog()
                WIfiDevListApi.deleteDevice(devId!!,true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideWaitDialog()
                        showToast(R.string.delete_wifi_device_ok)
                        finish()
                    }
            }

        }
    }
    /**
     * Set to false when a diagnosis starts and to true when its result arrives; the interval tick
     * reads it to decide whether to report a timeout.
     */
    var timeoutFlag = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_setting)
        // Runs once; initData is not called here because onResume runs after onCreate and calls it
        // anyway.
        initialize()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, for example after WiFiAddTimingActivity, so the
        // name, light state and timing row are refreshed.
        initData()
    }

    @SuppressLint("SetTextI18n")
    private fun initialize() {
        // The nullable cast makes a missing extra give null instead of throwing.
        device = intent.getSerializableExtra(DEVICE_ID) as LocalDevInfo?
        wifiTimeInfo = intent.getParcelableExtra(WIFI_TIME_INFO)
        devId = device?.devListBean?.dev_id
        devname = device?.devListBean?.dev_name
        is_hide = device?.devListBean?.is_hide
        pic = device?.devListBean?.pic
        dev_onlin = device?.cmd?.get("online") as String?
        isOnlin = !TextUtils.isEmpty(dev_onlin) && dev_onlin == "1"
        //设备名称
        wifi_device_name.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.wifi_dev_name)
        //分享设备
        wifi_device_share.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.wifi_dev_share)
        //检查更新
        wifi_device_update.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.wifi_dev_check_update)
        //设置定时开灯
        wifi_device_light_timing.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.wifi_dev_light_timing)
        //设置开灯
        wifi_device_light_switch.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.wifi_dev_light_switch)
        //诊断设备
        wifi_device_diagnosis.findViewById<TextView>(R.id.tv_item_title).text =
            getString(R.string.device_diagnose)
        //开关控制
        wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).visibility = View.VISIBLE

    }


    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    fun initData() {

        // The rename dialog's result is only sent when devId, is_hide and pic are all known; the
        // name returned by the server then updates both the row and the cached devname.
        if (devname != null) {
            wifi_device_name.findViewById<TextView>(R.id.tv_item_content).visibility = View.VISIBLE
            wifi_device_name.findViewById<TextView>(R.id.tv_item_content).text = devname
            wifi_device_name.setOnClickListener {
                if (!isOnlin!!) {
                    toast(getString(R.string.dev_no_onlin));
                    return@setOnClickListener
                }
                openEditTextDialog(this, devname) {
                    if (devId != null && is_hide != null && pic != null) {
                        WIfiDevListApi.EditeDevice(devId!!, it, is_hide!!, pic!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                wifi_device_name.findViewById<TextView>(R.id.tv_item_content).text =
                                    it.dev_name
                                devname = it.dev_name
                                showToast(R.string.success_edit);
                            }
                    }
                }
            }

        }
        // The reply is applied only if it concerns this devId. It is stored in SPUtil so the next
        // initData can show it before the network answers.
        WIfiDevListApi.wifiLigehtState()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.data?.dev_id == devId) {
                    wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).isChecked =
                        it.data?.status == "open"
                    SPUtil.getInstance(this)
                        .setWifiLightState(wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).isChecked)
                }

            }
        //删除设备
        wifi_device_del.setOnClickListener {
            // The dialog is built lazily on the first tap.
            deleteNotifyDialog?.dialog?.show()
        }
        wifi_device_update.setOnClickListener {
            if (!isOnlin!!) {
                toast(getString(R.string.dev_no_onlin_no_update))
                return@setOnClickListener
            }
            if (devId != null) {
                WifiOtaUpdataActivity.startActivity(this, devId!!, ConstantUtils.DEVICE_WIFI);
            }
        }
        wifi_device_share.setOnClickListener {
            if (devId != null) {
                ShareActivity.startActivity(this, devId!!, ConstantUtils.WIFI_SHARE)
            }
        }

        // Set synchronously from the stored value, so the last known state shows at once and the
        // wifiLigehtState reply above overwrites it when it arrives.
        wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).isChecked =
            SPUtil.getInstance(this).wifiLightState//灯开关状态
        /**
         * 开关灯
         * */
        wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).setOnClickListener {
            if (!isOnlin!!) {
                toast(getString(R.string.dev_no_onlin))
                return@setOnClickListener
            }
            if (devId != null) {
                WIfiDevListApi.wifiSwitchLight(
                    devId!!,
                    wifi_device_light_switch.findViewById<CheckBox>(R.id.vSwitchWiFi).isChecked
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        toast(getString(R.string.wifi_dev_light_open))
                    }
            }


        }
        /**
         * 设置灯的定时
         * */
        wifi_device_light_timing.setOnClickListener {
            if (!isOnlin!!) {
                toast(getString(R.string.dev_no_onlin))
                return@setOnClickListener
            }
            // Passes the current timing, which may be null, together with the timing type
            // constant.
            WiFiAddTimingActivity.startActivity(
                this,
                devId!!,
                wifiTimeInfo,
                ConstantUtils.WIFI_TIME_TYPE_1
            )
        }
        // Long-press deletion is offered only while a timing exists; otherwise the listener is
        // removed so an earlier one cannot fire.
        if (wifiTimeInfo == null) {
            wifi_device_light_timing.findViewById<LinearLayout>(R.id.tv_item_content_ll).visibility =
                View.GONE
            wifi_device_light_timing.setOnLongClickListener(null)
        } else {
            wifi_device_light_timing.findViewById<LinearLayout>(R.id.tv_item_content_ll).visibility =
                View.VISIBLE
            date(wifiTimeInfo!!.ts)
            wifi_device_light_timing.setOnLongClickListener {
                if (!isOnlin!!) {
                    toast(getString(R.string.dev_no_onlin));
                    return@setOnLongClickListener true
                }
                notifyDialog.dialog.show()
                return@setOnLongClickListener true
            }
        }
        // initData runs on each resume, but LiveData ignores re-registering the same observer
        // instance with the same owner.
        LiveDataBus.getWiFiSocketTimingMutableLiveData().observe(this, timingObserver)
        // Re-applies a cached timestamp after the branch above. For example, a timing added
        // through LiveDataBus is shown again even when wifiTimeInfo is null and the row was just
        // hidden.
        timingTs?.let { timingObserver.onChanged(it) }

        wifi_device_diagnosis.setOnClickListener {
            if (!isOnlin!!) {
                toast(getString(R.string.dev_no_onlin));
                return@setOnClickListener
            }
            if (devId != null) {
                showDiagnoseDialog(R.string.device_diagnose_star)
                timeoutFlag = false;
                diagnoseTimeout()
                WIfiDevListApi.wifiDeviceDiagnosis(devId!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timeoutFlag = true;
                        // A signal above -80 is reported as good: -75 gives true, while -80 or -85
                        // gives false. Polling is stopped afterwards.
                        if (it.info.signal > -80) {
                            showEndDiagnoseDialog(it.info, true)
                        } else {
                            showEndDiagnoseDialog(it.info, false)
                        }
                        devDisepose();
                    }
            }
        }
    }

    /*
    诊断超时检测：5秒后开始，每10秒检查一次是否已收到诊断结果*/
    private var deviceWifiDisposable: Disposable? = null;
    /**
     * Only one interval exists at a time. Its first tick comes after 5 seconds; if no result has
     * arrived by then, the tick shows the error dialog and disposes itself, so later ticks only
     * follow if the flag was already set.
     */
    fun diagnoseTimeout() {
        if (deviceWifiDisposable == null) {
            deviceWifiDisposable = Flowable.interval(5, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    if (!timeoutFlag) {
                        showEndDiagnoseDialogError()
                        devDisepose()
                    }
                };
        }
    }

    /**
     * Clearing the field lets the next diagnoseTimeout start a fresh interval.
     */
    fun devDisepose() {
        deviceWifiDisposable?.let {
            it.dispose();
            deviceWifiDisposable = null;
        }
    }

    /**
     * TimeDateUtils turns the timestamp string into separate date and time texts for the two
     * content views of the timing row.
     */
    private fun date(ts: String) {
        TimeDateUtils.get().analyzeDate(
            this,
            ts
        ) { date, time ->
            wifi_device_light_timing.findViewById<TextView>(R.id.tv_item_time_content1).text = date
            wifi_device_light_timing.findViewById<TextView>(R.id.tv_item_time_content2).text = time


        }
    }
}
