/*
 * Shows one WiFi socket device's "type 0" timer list and offers rename, settings, firmware update,
 * share and device removal. onCreate reads the serialized LocalDevInfo extra and derives devId,
 * name, picture, hide flag and the starting online flag, then initView wires the buttons and the
 * adapter's event streams. Each onResume calls initData, which reloads timers from the server and
 * resubscribes to device state pushes that keep isOnlin current. Most timer and device actions
 * check isOnlin first. Edits go through editTime, which moves past timestamps forward before
 * saving, then reloads the list.
 */
package com.belnovio.smarthome.module.wifi

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.trello.rxlifecycle3.android.ActivityEvent
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.base.dialog.openEditTextDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.wifi.WiFiSocketTimingResult
import com.belnovio.smarthome.module.scan.share.ShareActivity
import com.belnovio.smarthome.socketapi.devlist.WifiDevice
import com.belnovio.smarthome.socketapi.wifi.WiFiSocketApi
import com.belnovio.smarthome.utils.ConstantUtils
import com.belnovio.smarthome.wifisocket.activity.WifiSettingActivity
import com.belnovio.smarthome.wifisocket.updata.WifiOtaUpdataActivity
import com.belnovio.smarthome.wifisocket.wifidevlist.WIfiDevListApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.norvezo.kdroid.kandy.etc.toast

class WiFiTimingActivity : BaseActivity() {
    /**
     * Holds the last fetched timer whose tp is not WIFI_TIME_TYPE_0 and is handed to
     * WifiSettingActivity; initData only overwrites it and never clears it, so it stays null until
     * such a timer arrives.
     */
    private var LightWiFiTime: WiFiSocketTimingResult.WiFiSocketTiming? = null
    private var year = 0
    private var month = 0
    private var day = 0
    private var dev_onlin: String? = null
    private var device: LocalDevInfo? = null
    var devId: String? = null
    var pic: String? = null
    var is_hide: String? = null
    var devname: String? = null
    /**
     * Filled on each fetch with only the type 0 timers, then passed to the adapter's refreshView;
     * the list the adapter was built with is wifiSocketTimingList below, whose size the add button
     * checks.
     */
    private val wifiSocketTimingList = arrayListOf<WiFiSocketTimingResult.WiFiSocketTiming>()
    private val wifiSocketTimingListNet = arrayListOf<WiFiSocketTimingResult.WiFiSocketTiming>()
    private val wifiAdapter = WiFiTimingAdapter(this, wifiSocketTimingList)
    /**
     * Carries the timer chosen from the adapter's delete click until the confirm dialog's commit,
     * and is cleared once the delete request answers.
     */
    var deleteWiFiTime: WiFiSocketTimingResult.WiFiSocketTiming? = null
    /**
     * Built lazily on first delete click; confirming sends a one-element tid list, then reloads
     * the timers. If no timer is pending, confirming does nothing.
     */
    private val notifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(
            this,
            getString(R.string.delete_wifi_time),
            commit = {
                if (null != deleteWiFiTime) {
                    showWaitDialog()
                    val tids = arrayListOf<String>()
                    tids.add(deleteWiFiTime!!.tid)
                    WiFiSocketApi.deleteWiFiTime(tids, devId!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe {
                            deleteWiFiTime = null
                            hideWaitDialog()
                            initData()
                        }
                }

            }
        )
    }
    /**
     * Confirming removes the whole device, then toasts and closes this screen; unlike the other
     * requests this one is not bound to the DESTROY event.
     */
    private val deleteNotifyDialog: ConfirmDialog by lazy {
        ConfirmDialog(
            this,
            getString(R.string.delete_wifi_device),
            commit = {
                if (null != devId) {
                    showWaitDialog()
                    WIfiDevListApi.deleteDevice(devId!!, true)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            hideWaitDialog()
                            showToast(R.string.delete_wifi_device_ok)
                            finish()
                        }
                }
            }
        )
    }
    /**
     * Starts true only when the intent's "online" value is exactly "1", but later pushes treat
     * anything other than "0" as online, so "2" reads offline at start and online after a push.
     */
    var isOnlin = false
    /**
     * Kept so initData can dispose the previous state subscription before opening a new one;
     * otherwise every onResume would stack another listener.
     */
    private var stateNotifyDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_timing2)
        // The cast to a nullable type makes a missing extra yield null; devId then stays null and
        // initData's devId!! throws on the first onResume.
        device = intent.getSerializableExtra(DEVICE_ID) as LocalDevInfo?
        devId = device?.devListBean?.dev_id
        devname = device?.devListBean?.dev_name
        is_hide = device?.devListBean?.is_hide
        pic = device?.devListBean?.pic
        // A non-String value under "online" makes this cast throw ClassCastException.
        dev_onlin = device?.cmd?.get("online") as String?
        isOnlin = !(dev_onlin.isNullOrEmpty()) && (dev_onlin == "1")
        year = nowCalendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so the third month reads 2 and is stored as 3.
        month = nowCalendar.get(Calendar.MONTH) + 1
        day = nowCalendar.get(Calendar.DATE)

        initView()

    }

    /**
     * Created on first access in onCreate, so year, month and day reflect that moment, not later
     * resumes.
     */
    private val nowCalendar by lazy { Calendar.getInstance() }

    /**
     * Twelve digits, year through minute, the layout of each stamp inside a timer's ts;
     * formatDateDay gives the eight-digit date prefix that editTime joins with a stored hour and
     * minute.
     */
    private val formatDate by lazy { SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA) }
    private val formatDateDay by lazy { SimpleDateFormat("yyyyMMdd", Locale.CHINA) }

    override fun onResume() {
        super.onResume()
        initData()

    }

    /**
     * Called from onResume and after each delete or edit answers. Timers with tp equal to
     * WIFI_TIME_TYPE_0 go to the list, any other replaces LightWiFiTime, so with several the last
     * one wins.
     */
    fun initData() {
        WiFiSocketApi.getWiFiSocketList(devId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                val vWiFiAdd = findViewById<ImageView>(R.id.vWiFiAdd)
                vWiFiAdd.isEnabled = true
                wifiSocketTimingListNet.clear()
                it.td.forEach {
                    if (it.tp == ConstantUtils.WIFI_TIME_TYPE_0) {
                        wifiSocketTimingListNet.add(it)
                    } else {
                        LightWiFiTime = it
                    }
                }
                wifiAdapter.refreshView(wifiSocketTimingListNet)
            }
        stateNotifyDisposable?.dispose()
        stateNotifyDisposable = WifiDevice.wifiDevStateNotify()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                val data = it.data
                // Pushes for other devices are skipped; a push without an "online" String leaves
                // isOnlin as it was.
                if (data?.dev_id == devId) {
                    (it.data?.state?.get("online") as String?)?.let { online ->
                        isOnlin = online != "0"
                    }
                }
            }
    }

    private fun initView() {
        // Renaming is wired only when a name came with the device; the edit is sent only when
        // devId, is_hide and pic are all non-null, else the dialog result is dropped silently.
        if (devname != null) {
            val vTitle = findViewById<LinearLayout>(R.id.wifi_dev_modify_name)
            val vTitleNme =
                findViewById<View>(R.id.wifi_title).findViewById<TextView>(R.id.vTitle)
            vTitleNme.text = devname
            vTitle.setOnClickListener { view ->
                if(!isOnlin){
                    toast(this, getString(R.string.dev_no_onlin), Toast.LENGTH_SHORT)
                    return@setOnClickListener
                }
                openEditTextDialog(this, devname) { text ->
                    if (devId != null && is_hide != null && pic != null) {
                        WIfiDevListApi.EditeDevice(devId!!, text, is_hide!!, pic!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                val vTitleNme =
                                    findViewById<View>(R.id.wifi_title).findViewById<TextView>(R.id.vTitle)
                                // The title and devname take the name the server returns, not the
                                // typed text.
                                vTitleNme.text = it.dev_name
                                devname = it.dev_name
                                showToast(R.string.success_edit)
                            }
                    }
                }
            }
        }

        val vWiFiAdd = findViewById<ImageView>(R.id.vWiFiAdd)
        // Also re-enabled on every successful fetch in initData.
        vWiFiAdd.isEnabled = true

        val vWiFiTimRv = findViewById<SwipeRecyclerView>(R.id.vWiFiTimRv)
        vWiFiTimRv.layoutManager = LinearLayoutManager(this)
        vWiFiTimRv.adapter = wifiAdapter

        val vBack =
            findViewById<View>(R.id.wifi_title).findViewById<ImageView>(R.id.vReturn)
        vBack.setOnClickListener { finish() }

        val vSetting =
            findViewById<View>(R.id.wifi_title).findViewById<ImageView>(R.id.vSetting)
        // Opens only when a device came in the intent; LightWiFiTime may still be null if no fetch
        // has delivered a non-type-0 timer.
        vSetting.setOnClickListener{
            device?.let { it -> WifiSettingActivity.startActivity(this, it, LightWiFiTime) }
        }

        findViewById<ImageView>(R.id.vWiFiAdd).setOnClickListener {
            if(!isOnlin){
                toast(this, getString(R.string.dev_no_onlin), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            // With 9 or more entries a limit toast shows; with 8 the add screen opens with a null
            // timer, meaning a new one.
            if (wifiSocketTimingList.size >= 9) {
                showToast(R.string.add_wifi_time_max_count)
            } else {
                WiFiAddTimingActivity.startActivity(
                    this,
                    devId!!,
                    null,
                    ConstantUtils.WIFI_TIME_TYPE_0
                )
            }
        }

        // The wait dialog shown here is hidden by editTime once the edit request answers.
        wifiAdapter.editWiFiTime()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                if(!isOnlin){
                    toast(this, getString(R.string.dev_no_onlin), Toast.LENGTH_SHORT)
                    return@subscribe
                }
                showWaitDialog()
                editTime(it)
            }

        // Opens the same add screen but with the clicked timer, so it edits rather than creates.
        wifiAdapter.clickItemEdit().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                if(!isOnlin){
                    toast(this, getString(R.string.dev_no_onlin), Toast.LENGTH_SHORT)
                    return@subscribe
                }
                WiFiAddTimingActivity.startActivity(
                    this,
                    devId!!,
                    it,
                    ConstantUtils.WIFI_TIME_TYPE_0
                )
            }

        wifiAdapter.deleteItemClick()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                if(!isOnlin){
                    toast(this, getString(R.string.dev_no_onlin), Toast.LENGTH_SHORT)
                    return@subscribe
                }
                // Stored for notifyDialog's commit, which reads it after the user confirms.
                deleteWiFiTime = it
                notifyDialog.dialog.show()
            }

        // Device removal is not gated on isOnlin, unlike the timer actions.
        findViewById<LinearLayout>(R.id.wifi_dev_del).also { linearLayout ->
            linearLayout.setOnClickListener { view ->
                deleteNotifyDialog.dialog.show()
            }
        }

        findViewById<LinearLayout>(R.id.wifi_dev_update).setOnClickListener {
            if(!isOnlin){
                toast(this, getString(R.string.dev_no_onlin_no_update), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            // Update needs the device online and a known devId; sharing below needs only devId.
            devId?.let { it1 ->
                WifiOtaUpdataActivity.startActivity(
                    this, it1,
                    ConstantUtils.DEVICE_WIFI
                )
            }
        }
        findViewById<LinearLayout>(R.id.wifi_dev_share).setOnClickListener {
            devId?.let { ShareActivity.startActivity(this, it, ConstantUtils.WIFI_SHARE) }
        }
    }

    // Moves timer times that already lie in the past to their next occurrence before saving
    private fun editTime(wiFiSocketTiming: WiFiSocketTimingResult.WiFiSocketTiming) {
        // The first character picks the format. For "2" the stamp sits at characters 3 to 14, and
        // characters 0 to 2 are kept as they are; for "5" the start stamp is characters 1 to 12
        // and the end stamp 13 to 24. Any other type is sent unchanged. The substring and parse
        // calls throw on shorter or non-numeric text.
        var ts = wiFiSocketTiming.ts
        when (ts.substring(0, 1)) {
            "2" -> {
                val year = ts.substring(3, 7)
                val month = ts.substring(7, 9)
                val date = ts.substring(9, 11)
                val hour = ts.substring(11, 13)
                val minute = ts.substring(13, 15)
                val dateNow = Date()
                // Only a past stamp is rebuilt, from today's date plus its hour and minute. If
                // 07:30 lies on an earlier day and the time is now 09:00, today's 07:30 is also
                // past and it becomes tomorrow's 07:30; at 06:00 it becomes today's 07:30.
                if (dateNow.after(formatDate.parse("$year$month$date$hour$minute"))) {
                    val currentDay = formatDateDay.format(Date(dateNow.time))
                    val currentDate = formatDate.parse(currentDay + hour + minute)
                    if (dateNow.after(currentDate)) {
                        // DAY_MILLI_SECOND adds 86,400,000 ms, and the result is re-formatted into
                        // the 12-digit stamp.
                        val nextDayDate = formatDate.format(Date(currentDate.time + DAY_MILLI_SECOND))
                        ts = ts.substring(0, 3) + nextDayDate
                    } else {
                        ts = ts.substring(0, 3) + currentDay + hour + minute
                    }
                }
            }
            "5" -> {
                val openStamp = ts.substring(1, 13)
                // The hour and minute sit at the same offsets within each stamp: characters 9 to
                // 12 for the start and 21 to 24 for the end.
                val openHours = ts.substring(9, 11)
                val openMinute = ts.substring(11, 13)
                val closeStamp = ts.substring(13, 25)
                val closeHours = ts.substring(21, 23)
                val closeMinute = ts.substring(23, 25)
                val dateNow = Date()
                val openDate: Date = formatDate.parse(openStamp)
                val closeDate: Date = formatDate.parse(closeStamp)
                // Only when both start and end already lie in the past is each one rebuilt from
                // today plus its stored hour and minute. Each is pushed one day ahead if that
                // moment is also past, then both are rejoined after the type character.
                if (openDate.before(dateNow) && closeDate.before(dateNow)) {
                    // The date part is taken from dateNow, read just above.
                    val today = formatDateDay.format(dateNow)
                    var newOpenDate = formatDate.parse(today + openHours + openMinute)
                    val newOpenStamp: String
                    if(newOpenDate.before(dateNow)){
                        newOpenDate = Date(newOpenDate.time+DAY_MILLI_SECOND)
                        newOpenStamp = formatDate.format(newOpenDate)
                    }else{
                        newOpenStamp = formatDate.format(newOpenDate)
                    }
                    var newCloseDate = formatDate.parse(today + closeHours + closeMinute)
                    val newCloseStamp: String
                    if(newCloseDate.before(dateNow)){
                        newCloseDate = Date(newCloseDate.time+DAY_MILLI_SECOND)
                        newCloseStamp = formatDate.format(newCloseDate)
                    }else{
                        newCloseStamp = formatDate.format(newCloseDate)
                    }
                    ts = ts.substring(0,1)+newOpenStamp+newCloseStamp
                }
            }
        }

        // The enabled flag is passed through unchanged, and the type is always sent as
        // WIFI_TIME_TYPE_0.
        val tid = wiFiSocketTiming.tid
        val en = wiFiSocketTiming.en
        val tp = ConstantUtils.WIFI_TIME_TYPE_0
        WiFiSocketApi.editWiFiTime(tid, ts, en, devId!!, tp)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe {
                hideWaitDialog()
                showToast(R.string.edit_wifi_timing)
                initData()
            }
    }

    companion object {
        /**
         * Extra key under which startActivity stores the serialized LocalDevInfo that onCreate
         * reads back.
         */
        private const val DEVICE_ID = "dev_id"
        private const val PERIOD_TIME_ONCE = "5"
        private const val POINT_TIME_ONCE = "2"
        /**
         * 86,400,000 fits in an Int and is widened when added to a Date's Long time in editTime.
         */
        private const val DAY_MILLI_SECOND = 24*60*60*1000

        /**
         * Puts the device into the bundle under DEVICE_ID; onCreate needs this extra, or devId
         * stays null.
         */
        fun startActivity(context: Context, device: LocalDevInfo) {
            start(WiFiTimingActivity::class, context) {
                putExtras(Bundle().apply {
                    putSerializable(DEVICE_ID, device)
                })
            }
        }
    }
}
