/*
 * Adds or edits a music schedule made of weekdays, a wake-up time and a sleep time. onCreate reads
 * the device id, device type and an optional existing SleepTimeInfo from the intent, and initView
 * wires the pickers. Picked values live in timeMode, openTimeFormat and closeTimeFormat, which
 * submitTime checks before sending either an edit request (existing info) or an add request (new
 * MusicTimeInfo). The screen closes only when that request succeeds.
 */
package com.belnovio.smarthome.module.device.music

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.bean.music.MusicSleepResult.SleepTimeInfo
import com.belnovio.smarthome.bean.music.MusicTimeInfo
import com.belnovio.smarthome.module.set.system.timing.TimingDataItemView
import com.belnovio.smarthome.module.set.system.timing.TimingMode
import com.belnovio.smarthome.module.set.system.timing.TimingWeekActivity
import com.belnovio.smarthome.module.wifi.WiFiTimeDialog
import com.belnovio.smarthome.socketapi.music.MusicApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MusicAddTimingActivity : BaseActivity() {

    /**
     * Time text shown in vCloseDate and sent as the sleep time; stays null until picked or
     * prefilled.
     */
    var closeTimeFormat: String? = null
    /**
     * Time text shown in vOpenDate and sent as the wake-up time; submitTime rejects it while null
     * or empty.
     */
    var openTimeFormat: String? = null
    /**
     * Set from the intent in onCreate and copied into whichever request submitTime builds.
     */
    private var devId: String = ""
    private var devType: String = ""

    companion object {
        private const val DEVICE_ID = "dev_id"
        private const val DEVICE_TYPE = "dev_type"
        private const val EDIT_SLEEP_INFO = "sleep_info"
        /**
         * A null sleepTimeInfo opens the screen in add mode; a non-null one opens it in edit mode
         * for that entry.
         */
        fun startActivity(
            context: Context,
            devId: String,
            devType: String,
            sleepTimeInfo: SleepTimeInfo?
        ) {
            MusicAddTimingActivity::class.start(context) {
                putExtra(DEVICE_ID, devId)
                putExtra(DEVICE_TYPE, devType)
                putExtra(EDIT_SLEEP_INFO, sleepTimeInfo)
            }
        }
    }

    /**
     * Non-null selects the edit branch in submitTime, which mutates this same object before
     * sending it.
     */
    private var sleepTimeInfo: SleepTimeInfo? = null

    /**
     * week holds the selected days and weekStr is the label derived from it, so week must be set
     * before weekStr is read.
     */
    val timeMode = TimingMode()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the screen is started without these extras, so callers should go
        // through startActivity.
        devId = intent.getStringExtra(DEVICE_ID)!!
        devType = intent.getStringExtra(DEVICE_TYPE)!!
        sleepTimeInfo = intent.getParcelableExtra(EDIT_SLEEP_INFO)
        setContentView(R.layout.activity_music_add_timing)
        // setContentView must run before initView and the prefill below, since both look up views
        // by id.
        initView()
        // Edit mode fills the labels and the three fields, so submitting without changes passes
        // validation.
        sleepTimeInfo?.let {
            findViewById<TimingDataItemView>(R.id.vOpenDate).apply {
                findViewById<TextView>(R.id.vContentText).text = it.wakeUpTime
                openTimeFormat = it.wakeUpTime
            }
            findViewById<TimingDataItemView>(R.id.vCloseDate).apply {
                findViewById<TextView>(R.id.vContentText).text = it.sleepTime
                closeTimeFormat = it.sleepTime
            }
            timeMode.week = it.weekDay
            findViewById<TimingDataItemView>(R.id.vDate).apply {
                findViewById<TextView>(R.id.vContentText).text = timeMode.weekStr
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.vCommit).run {
            setOnClickListener {
                submitTime()
            }
        }
        findViewById<TimingDataItemView>(R.id.vDate).run {
            setOnClickListener {
                // A copy is passed, so the week screen starts from the current days without
                // sharing timeMode's list.
                val list = arrayListOf<String>()
                list.addAll(timeMode.week)
                TimingWeekActivity.startForResult(this@MusicAddTimingActivity, list)
                    .subscribe(Consumer {
                        // Any other result code leaves the current days and label unchanged.
                        if (it.resultCode() == TimingWeekActivity.RESULT_CODE_WEEK) {
                            timeMode.week = it.data().getStringArrayListExtra(TimingWeekActivity.WEEK)
                            findViewById<TimingDataItemView>(R.id.vDate).apply {
                                findViewById<TextView>(R.id.vContentText).text = timeMode.weekStr
                            }
                        }
                    })
            }
        }
        findViewById<TimingDataItemView>(R.id.vOpenDate).apply {
            setOnClickListener {
                WiFiTimeDialog(this@MusicAddTimingActivity) {
                    // the dialog result is comma-separated; the time is the second field
                    val result = it.split(",")
                    // For a result such as "a,07:30", the stored and displayed time is "07:30".
                    openTimeFormat = result[1]
                    findViewById<TimingDataItemView>(R.id.vOpenDate).apply {
                        findViewById<TextView>(R.id.vContentText).text = result[1]
                    }
                }.show()
            }
        }
        findViewById<TimingDataItemView>(R.id.vCloseDate).apply {
            setOnClickListener {
                WiFiTimeDialog(this@MusicAddTimingActivity) {
                    // Same parsing as the wake-up picker, but the value goes to the sleep time.
                    val result = it.split(",")
                    closeTimeFormat = result[1]
                    findViewById<TimingDataItemView>(R.id.vCloseDate).apply {
                        findViewById<TextView>(R.id.vContentText).text = result[1]
                    }
                }.show()
            }
        }
    }

    private fun submitTime() {
        // Checks run in the order days, wake-up time, sleep time; the first missing one shows its
        // toast and no request is sent.
        if (timeMode.week.isEmpty()) {
            showToast(R.string.music_voice_select_date)
            return
        }
        if (openTimeFormat.isNullOrEmpty()) {
            showToast(R.string.music_voice_open_time)
            return
        }
        if (closeTimeFormat.isNullOrEmpty()) {
            showToast(R.string.music_voice_close_time)
            return
        }
        // The wait dialog appears only after validation, and both branches hide it on success and
        // on error.
        showWaitDialog()
        sleepTimeInfo?.let {
            it.devId = devId
            it.devType = devType
            it.wakeUpTime = openTimeFormat
            it.sleepTime = closeTimeFormat
            it.weekDay = timeMode.week as ArrayList<String>
            MusicApi.editMusicSleep(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The screen closes only after the request emits; an error just hides the dialog.
                    hideWaitDialog()
                    finish()
                }, Consumer<Throwable> {
                    hideWaitDialog()
                })
        } ?: run {
            // Add mode builds a fresh request; the `!!` below hold because the checks above
            // returned on null or empty times.
            val musicTime = MusicTimeInfo()
            musicTime.dev_id = devId
            musicTime.dev_type = devType
            musicTime.week_day = timeMode.week as ArrayList<String>
            musicTime.sleep_time = closeTimeFormat!!
            musicTime.wake_up_time = openTimeFormat!!
            MusicApi.addMusicTime(musicTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // On error the screen stays open with the entries kept, so the user can submit
                    // again.
                    hideWaitDialog()
                    finish()
                }, Consumer<Throwable> {
                    hideWaitDialog()
                })
        }
    }
}
