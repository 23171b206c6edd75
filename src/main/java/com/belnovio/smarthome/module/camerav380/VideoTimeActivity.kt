/*
 * Lets the user pick a day and a start and end time, logs in to a camera, searches its TF card for
 * recordings in that window, then opens VideoListActivity with the files found. onCreate reads the
 * intent extras. initialize fills the date and time labels, wires the pickers and the search
 * button, and starts loginDevice, whose success sets loginHandle. The search button needs that
 * handle: getRecordFile2 runs the SDK query on an io thread, collects records into fileArrayList
 * through its callback, and posts its result to handler, which opens the list screen at most once
 * until onStop resets handleTriggerCount. Both pickers write the shared year/month/day and
 * hour/minute fields that the labels and the query read.
 */
package com.belnovio.smarthome.module.camerav380

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView

import cn.talrarix.sourdough.etc.ALog

import com.macrovideo.sdk.media.ILoginDeviceCallback
import com.macrovideo.sdk.media.IRecFileCallback
import com.macrovideo.sdk.media.LoginHandle
import com.macrovideo.sdk.media.LoginHelper
import com.macrovideo.sdk.media.RecordFileHelper
import com.macrovideo.sdk.objects.DeviceInfo
import com.macrovideo.sdk.objects.LoginParam
import com.macrovideo.sdk.objects.RecordFileParam
import com.macrovideo.sdk.objects.RecordVideoInfo
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.DateChooseDialog
import com.belnovio.smarthome.base.start
import com.belnovio.smarthome.module.camerav380.v380.CameraException
import com.belnovio.smarthome.module.camerav380.v380.LocalDefines
import com.belnovio.smarthome.module.set.system.scene.SceneModifyItemView
import com.belnovio.smarthome.module.set.system.scene.dialog.TimeBlockViewDialog
import com.belnovio.smarthome.utils.DateUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class VideoTimeActivity : BaseActivity() {
    companion object {
        const val INTENT_DEVICE = "intent_device"
        const val INTENT_LOGIN = "intent_login"
        /**
         * Puts the device in as a parcelable extra and the login handle as a serializable one, and
         * onCreate reads them back under the same keys.
         */
        fun start(context: Context, deviceInfo: DeviceInfo, loginHandle: LoginHandle) {
            VideoTimeActivity::class.start(context) {
                putExtra(INTENT_DEVICE, deviceInfo)
                putExtra(INTENT_LOGIN, loginHandle as Serializable)
            }
        }
    }
    var deviceInfo: DeviceInfo? = null
    var loginHandle: LoginHandle ? = null
    /**
     * Holds the handle passed in the intent, while the search uses loginHandle, which only
     * loginDevice sets.
     */
    var testHandle: LoginHandle? = null
    /**
     * Results of the latest search: it is cleared on each commit click, appended to from the SDK
     * callback, then handed to VideoListActivity.
     */
    var fileArrayList: ArrayList<RecordVideoInfo> = ArrayList()
    var date:String = ""
    /**
     * Created on first show, the picked date overwrites year, month and day and refreshes the date
     * label.
     */
    private val dateChooseDialog by lazy { DateChooseDialog(this) { year, month, day ->
        this@VideoTimeActivity.year = year
        this@VideoTimeActivity.month = month
        this@VideoTimeActivity.day = day
        setDate()
        ALog.i("year=${year} , month=$month , day=${day}")
    } }
    /**
     * The begin and end views share this dialog, and it sets both ends of the window at once. The
     * strings go through toInt, so a non-numeric value throws NumberFormatException.
     */
    private val timeChooseDialog by lazy { TimeBlockViewDialog(this) { dialog, startHour: String, startMinute: String, endHour: String, endMinute: String ->
        this@VideoTimeActivity.startHours = startHour.toInt()
        this@VideoTimeActivity.startMinutes = startMinute.toInt()
        this@VideoTimeActivity.endHours = endHour.toInt()
        this@VideoTimeActivity.endMinutes = endMinute.toInt()
        setTime()
        dialog.dismiss()
    } }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_time)
        // A missing extra leaves deviceInfo null, and that null then goes into the LoginParam
        // built in getLoginHandle_2.
        val deviceKey = intent.getParcelableExtra<DeviceInfo>(INTENT_DEVICE)
        if (deviceKey != null) {
            this@VideoTimeActivity.deviceInfo = deviceKey
        }
        val loginKey = intent.getSerializableExtra(INTENT_LOGIN)
        if (loginKey != null) {
            this@VideoTimeActivity.testHandle = loginKey as LoginHandle
        }
        initialize()
    }
    override fun onStop() {
        super.onStop()
        // Re-arms the handler so that a later search, after coming back to this screen, can open
        // the list again.
        handleTriggerCount = 0
    }
    /**
     * month is kept zero-based because the label and the query both add one, so month 4 shows and
     * searches as 5. The -1 values mark the date as unset until initialize fills in today.
     */
    var year = -1
    var month = -1
    var startHours = 0
    var startMinutes = 0
    /**
     * The default window runs from 0:00 to 23:00 of the chosen day.
     */
    var endHours = 23
    var endMinutes = 0
    var day = -1// 年月日
    /**
     * Counts list-screen launches since the last onStop, and only the first one is let through.
     */
    var handleTriggerCount = 0
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            ALog.i("VideoTimeActivity handleMessage== ${msg.arg1} , ${msg.arg2}")
            // arg1 259 equals the 0X103 tag set in getRecordFile2. Only a query result of 256
            // opens the list; any other result is logged and ignored.
            if (msg.arg1 == 259 && msg.arg2 == 256) {
                if (handleTriggerCount == 0) {
                    handleTriggerCount++
                    VideoListActivity.start(this@VideoTimeActivity, fileArrayList)
                }
            }
        }
    }
    private fun initialize() {
        // 获取当前日期
        year = DateUtils.getYear()
        month = DateUtils.getMonth()
        day = DateUtils.getDay()
        setDate()
        setTime()
        this.findViewById<SceneModifyItemView>(R.id.vDate).apply {
        setOnClickListener {
            dateChooseDialog.dialog.show()
        }
        }
        this.findViewById<SceneModifyItemView>(R.id.vBeginTime).setOnClickListener {
            timeChooseDialog.dialog.show()
        }
        this.findViewById<SceneModifyItemView>(R.id.vOverTime).setOnClickListener {
            timeChooseDialog.dialog.show()
        }

        // Clearing first keeps earlier results out of the list. With no login handle yet, because
        // login is still running or failed, the click does nothing.
        this.findViewById<TextView>(R.id.vCommit).setOnClickListener {
            fileArrayList.clear()
            if (loginHandle != null) {
                showWaitDialog("正在搜索...")
                getRecordFile2(loginHandle!!)
            }
        }
        loginDevice()
    }
    /**
     * 登录
     */
    private fun getLoginHandle_2(): Observable<LoginHandle> {
        // Emits the handle only when nResult is 256. A null handle becomes CameraException(-257)
        // and any other result a CameraException carrying nResult, so subscribers see failures
        // through onError.
        return Observable.create<LoginHandle> {
            val loginParam = LoginParam(deviceInfo, 1)
            LoginHelper.loginDevice(this, loginParam, object : ILoginDeviceCallback {
                override fun onLogin(handle: LoginHandle?) {
                    if (handle != null && handle.nResult == 256) {
                        it.onNext(handle)
                        it.onComplete()
                    } else if (handle == null) {
                        it.onError(CameraException(-257))
                    } else {
                        it.onError(CameraException(handle.nResult))
                    }
                }
            })
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * A wait dialog stays up for the whole login, and both the value path and the error path hide
     * it.
     */
    private  fun loginDevice() {
        showWaitDialog("查询设备...")
        getLoginHandle_2()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                hideWaitDialog()
                if (it.nResult == 256) {
                    // The handle is stored both in the shared LocalDefines holder and in this
                    // activity's loginHandle, which the search button checks.
                    LocalDefines.Device_LoginHandle = it
                    loginHandle = it
                } else {
                    showToast("设备登录失败")
                }
            }.subscribe({}, {
                // a failed login arrives as an error
                hideWaitDialog()
                showToast("设备登录失败")
            })
    }
    /**
     * Queries recordings through the short-typed overload, passing channel 0, type 0, seconds 0
     * and the zero-based month plus one. The callback only logs the codes, and the returned result
     * drives a toast.
     */
    private fun getRecordFile(loginHandle: LoginHandle) {
        this@VideoTimeActivity.showWaitDialog("正在搜索...")
        Observable.create<Int> {
           ALog.i("date==== year=$year,month=$month,day=$day,startHours=$startHours,startMinutes=$startMinutes,endHours=$endHours,endMinutes=$endMinutes,id=${loginHandle.nDeviceID}")
           val queryResult = RecordFileHelper.getRecordFiles(loginHandle,object :IRecFileCallback{
                override fun onReceiveFile(code1: Int, code2: Int, videoInfo: ArrayList<RecordVideoInfo>?) {
                    ALog.i("onReceiveFile code1===" + code1 + ",  code2==" + code2)
                }
            },0,
                0,
                year.toShort(),
                (month + 1).toShort(), day.toShort(), startHours.toShort(), startMinutes.toShort(), 0x00,
                endHours.toShort(), endMinutes.toShort(), 0x00, loginHandle.nDeviceID)
           it.onNext(queryResult)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                this@VideoTimeActivity.hideWaitDialog()
                if (it != null && it == 256) {
                    this@VideoTimeActivity.showToast("搜索成功")
                } else if (it != null && it == -257) {
                    this@VideoTimeActivity.showToast("网络连接失败")
                }
            }.subscribe()
    }
    /**
     * Searches the TF card for the current date and time window on an io thread and fills
     * fileArrayList from the callback. The result goes both to handler, which may open the list,
     * and to the toast below.
     */
    private fun getRecordFile2(loginHandle: LoginHandle) {
        Observable.create<Int> {
            ALog.i("date==== year=$year,month=$month,day=$day,startHours=$startHours,startMinutes=$startMinutes,endHours=$endHours,endMinutes=$endMinutes,id=${loginHandle.nDeviceID}")
            val recordFileParam = RecordFileParam()
            recordFileParam.searchChn = 0
            recordFileParam.searchType = 0
            recordFileParam.searchYear = year
            // The query wants a one-based month, so the stored zero-based value is shifted here.
            recordFileParam.searchMonth = month + 1
            recordFileParam.searchDay = day
            recordFileParam.searchStartHour = startHours
            recordFileParam.searchStartMin = startMinutes
            recordFileParam.searchStartSec = 0
            recordFileParam.searchEndHour = endHours
            recordFileParam.searchEndMin = endMinutes
            recordFileParam.searchEndSec = 0
            val queryResult = RecordFileHelper.getRecordVideoInTFCard(
                loginHandle, recordFileParam,
                object : IRecFileCallback {
                    override fun onReceiveFile(code1: Int, code2: Int, videoInfo: ArrayList<RecordVideoInfo>?) {
                        // Records are added only for callbacks with a positive first code and a
                        // non-empty list.
                        if (code1 > 0) {
                            if (videoInfo != null && videoInfo.size > 0) {
                                // For handle version 3 and up, the flat start and end fields are
                                // filled from recSegment. The length is end minus start:
                                // nStartTime 1000 and nEndTime 1060 give a uFileTimeLen of 60.
                                if (loginHandle.version >= 3) {
                                    // 版本號>= 3才處理
                                    for (orgRecordFileInfo in videoInfo) {
                                        orgRecordFileInfo.uStartHour = orgRecordFileInfo.recSegment.nvtStartTime.uHour
                                        orgRecordFileInfo.uStartMin = orgRecordFileInfo.recSegment.nvtStartTime.uMin
                                        orgRecordFileInfo.uStartSec = orgRecordFileInfo.recSegment.nvtStartTime.uSec
                                        orgRecordFileInfo.uEndHour = orgRecordFileInfo.recSegment.nvtEndTime.uHour
                                        orgRecordFileInfo.uEndMin = orgRecordFileInfo.recSegment.nvtEndTime.uMin
                                        orgRecordFileInfo.uEndSec = orgRecordFileInfo.recSegment.nvtEndTime.uSec
                                        orgRecordFileInfo.uFileTimeLen =
                                            orgRecordFileInfo.recSegment.nEndTime - orgRecordFileInfo.recSegment.nStartTime
                                    }
                                }
                                fileArrayList.addAll(videoInfo)
                            }
                        }
                    }
                })
            // Posted once the query call returns, whatever its result. handler runs on the main
            // thread and decides whether to open the list.
            val message = handler.obtainMessage()
            message.arg1 = 0X103
            message.arg2 = queryResult
            handler.sendMessage(message)
            it.onNext(queryResult)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                this@VideoTimeActivity.hideWaitDialog()
                if (it != null && it == 256) {
                    this@VideoTimeActivity.showToast("搜索成功")
                } else if (it != null && it == -257) {
                    this@VideoTimeActivity.showToast("网络连接失败")
                }
            }.subscribe()
    }
    //function date
    fun setDate() {
        // Shows the one-based month, so a stored month of 0 appears as 1月.
        this@VideoTimeActivity.findViewById<SceneModifyItemView>(R.id.vDate).setContentText("${year}年${(month + 1)}月${day}日" )
    }
    //function time
    fun setTime() {
        // Minutes print without padding, so 9:05 shows as 9时5分.
        this@VideoTimeActivity.findViewById<SceneModifyItemView>(R.id.vBeginTime).setContentText("${startHours}时${startMinutes}分" )
        this@VideoTimeActivity.findViewById<SceneModifyItemView>(R.id.vOverTime).setContentText("${endHours}时${endMinutes}分" )
    }
}
