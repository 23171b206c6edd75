/*
 * Shows a bottom-sheet dialog where the user picks an hour, minute and second delay plus an on/off
 * action for a timing socket, sends it as a timing command and counts the remaining time down in
 * the title. The constructor builds the dialog and wires the wheels and buttons. show() starts a
 * countdown from the device's stored time_stamp before displaying. Confirm builds a new
 * DevTimingSocketResult, while clear resends the stored one with type "del". Both go through
 * updateTimingSocket, which refreshes the cache and this device's timing result before dismissing,
 * and every dismissal cancels the countdown.
 */
package com.belnovio.smarthome.module.device.dialog

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnDismissListener
import com.orhanobut.dialogplus.ViewHolder
import com.weigan.loopview.LoopView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.DevListResult
import com.belnovio.smarthome.bean.device.DevTimingSocketResult
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.socketapi.cmd.DevStatusApi
import com.belnovio.smarthome.socketapi.cmd.TimingSocketStateApi
import com.belnovio.smarthome.socketapi.devlist.DevListApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class TimingSocketDialog(val context: Context, var device: LocalDevInfo) {

    /**
     * Only one countdown is held here. closeTime() cancels it and clears the reference, so a
     * second call does nothing.
     */
    private var myCountDownTimer: MyCountDownTimer? = null

    private val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm:ss") }

    /**
     * The dismiss listener stops the countdown, so no tick writes to the title after the dialog
     * closes.
     */
    val dialog: DialogPlus by lazy {
        DialogPlus.newDialog(context)
                .setContentHolder(ViewHolder(R.layout.dialog_device_timing_socket))
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentBackgroundResource(R.color.transparent)
                .setOnDismissListener(OnDismissListener { closeTime() })
                .create()
    }
    private val holder: View by lazy { dialog.holderView }
    private val title: TextView by lazy { holder.findViewById<TextView>(R.id.socketTitle) }
    private val hour: LoopView by lazy { holder.findViewById<LoopView>(R.id.vHour) }
    private val minute: LoopView by lazy { holder.findViewById<LoopView>(R.id.vMinute) }
    private val second: LoopView by lazy { holder.findViewById<LoopView>(R.id.vSecond) }
    private val switch: LoopView by lazy { holder.findViewById<LoopView>(R.id.vSwitch) }
    private val clearBtn: TextView by lazy { holder.findViewById<TextView>(R.id.clearBtn) }
    private val okBtn: TextView by lazy { holder.findViewById<TextView>(R.id.okBtn) }

    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()
    private val seconds = ArrayList<String>()
    private val switches = ArrayList<String>()

    /**
     * Reading the hour wheel forces the lazy dialog to be built, so the dialog's views exist from
     * the moment the object is created. The lists are zero-padded 0..23 and 0..59, so a wheel's
     * selected index equals the number it shows.
     */
    init {
        for (i in 0..23) {
            var value = i.toString()
            if (i < 10) value = "0" + value
            hours.add(value)
        }
        for (i in 0..59) {
            var value = i.toString()
            if (i < 10) value = "0" + value
            minutes.add(value)
            seconds.add(value)
        }
        switches.add(context.getString(R.string.open_string))
        switches.add(context.getString(R.string.close_string))

        hour.setItems(hours)
        minute.setItems(minutes)
        second.setItems(seconds)
        switch.setItems(switches)

        hour.setInitPosition(0)
        minute.setInitPosition(0)
        second.setInitPosition(0)
        switch.setInitPosition(0)

        clearBtn.setOnClickListener { setTimingSocket("del") }

        okBtn.setOnClickListener { setTimingSocket("set") }
    }

    fun closeTime() {
        myCountDownTimer?.let {
            it.cancel()
            myCountDownTimer = null
        }
    }

    private fun setTimingSocket(type: String) {
        // Clearing only acts when a stored timing result exists. It reuses that result with type
        // "del", resets the title and stops the countdown.
        if (type == "del") {
            if (device.devListBean.timingSocketResult != null) {
                val result = device.devListBean.timingSocketResult
                result.type = type
                updateTimingSocket(TimingSocketStateApi.TimingSocketSetStateApi.getSocketList(result))
                title.text = context.getString(R.string.setting_timing_socket)
                closeTime()
            }
        } else {
            val result = DevTimingSocketResult()
            result.dev_id = device.devListBean.dev_id
            result.dev_mac = device.devListBean.mac
            result.dev_type = device.devListBean.dev_type
            result.dev_port = device.devListBean.dev_port
            // The delay is converted to seconds. For example, 01:30:15 gives 3600 + 1800 + 15 =
            // 5415.
            val time = hours[hour.selectedItem].toInt() * 60 * 60 +
                    minutes[minute.selectedItem].toInt() * 60 +
                    seconds[second.selectedItem].toInt()
            // The target moment is now plus the delay. dev_time holds its clock time, and
            // time_stamp holds it as epoch seconds, which show() later counts down to.
            val currentDate = Date(System.currentTimeMillis() + 1000 * time)
            result.dev_time = dateFormat.format(currentDate)
            result.time_stamp = (currentDate.time / 1000).toString()
            // dev_cmd is "01" only when the selected label equals the literal "开". Any other label
            // gives "00".
            result.dev_cmd = if (switches[switch.selectedItem] == "开") "01" else "00"
            result.type = "set"
            updateTimingSocket(TimingSocketStateApi.TimingSocketSetStateApi.getSocketList(result))
        }
    }

    private fun updateTimingSocket(socketObservable: Observable<ArrayList<DevTimingSocketResult>>) {
        // zip waits for one item from each of the device list, the device states and the command's
        // result, then merges them into one LocalDevInfo list. This is the only place the dialog's
        // device gets its refreshed timing result.
        Observable.zip(DevListApi.getOriginalDevList().map { it.dev_list }, DevStatusApi.getDevStateList(), socketObservable, Function3<ArrayList<DevListResult.DevListBean>, HashMap<String, Any>, ArrayList<DevTimingSocketResult>, ArrayList<LocalDevInfo>> {
            devList, devState, timingSocketResult ->
            return@Function3 DevListApi.devListStateMerge(devList, devState, timingSocketResult)
        }).doOnNext { devList ->
            UserHomeCache.localDev = devList
            // Entries are matched on both dev_type and dev_id. If several match, the loop leaves
            // the last one's timing result on the device.
            val subDevList = ArrayList<LocalDevInfo>()
            for (item: LocalDevInfo in devList) {
                if (item.devListBean.dev_type == device.devListBean.dev_type && item.devListBean.dev_id == device.devListBean.dev_id) {
                    subDevList.add(item)
                }
            }

            for (subDev in subDevList) {
                device.devListBean.timingSocketResult = subDev.devListBean.timingSocketResult
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dialog.dismiss() }, { it.printStackTrace() })
    }

    fun show() {
        // A countdown starts only when a timing result with a non-empty time_stamp is stored. The
        // remaining time is (time_stamp − now in seconds) × 1000 ms; for example, a stamp 90 s
        // ahead gives 90000 ms ticking once per second.
        if (device != null && device.devListBean.timingSocketResult != null) {
            val timingSocketResult: DevTimingSocketResult = device.devListBean.timingSocketResult
            val timeMillis = System.currentTimeMillis() / 1000
            if (!TextUtils.isEmpty(timingSocketResult.time_stamp)) {
                myCountDownTimer = MyCountDownTimer(1000 * (timingSocketResult.time_stamp.toLong() - timeMillis), 1000)
                myCountDownTimer!!.start()
            }
        }
        dialog.show()
    }

    /**
     * The timer is an inner class so it can read the outer device and write the outer title.
     * onTick rereads the device's timing result on every tick, so an update made through this
     * dialog changes the shown on/off label.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // At zero, the title shows 00:00:00 followed by the off or on character matching
            // dev_cmd.
            if (device.devListBean.timingSocketResult.dev_cmd == "00") {
                title.text = context.getString(R.string.setting_timing_socket_time, "00:00:00" + "关")
            } else {
                title.text = context.getString(R.string.setting_timing_socket_time, "00:00:00" + "开")
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (device.devListBean.timingSocketResult != null) {
                if (device.devListBean.timingSocketResult.dev_cmd == "00") {
                    title.text = context.getString(R.string.setting_timing_socket_time, formatMiss(millisUntilFinished) + "关")
                } else {
                    title.text = context.getString(R.string.setting_timing_socket_time, formatMiss(millisUntilFinished) + "开")
                }
            }
        }

        // Formats the remaining milliseconds as HH:mm:ss
        private fun formatMiss(millis: Long): String {
            // Milliseconds are truncated to whole seconds, then split into minutes and hours. For
            // example, 3725000 ms gives 3725 s, which becomes 62 min 5 s and then 1 h 2 min, so
            // the result is "01:02:05".
            var second = millis.toInt() / 1000
            var minute: Int = 0
            var hour: Int = 0

            if (second >= 60) {
                minute = second / 60
                second %= 60
            }
            if (minute >= 60) {
                hour = minute / 60
                minute %= 60
            }
            // Each part below 10 gets a leading zero. Hours are not capped, so a delay of 24 hours
            // or more shows more than two hour digits.
            return (if (hour in 0..9) "0$hour" else hour.toString()) + ":" + (if (minute in 0..9) "0$minute" else minute.toString()) + ":" + if (second in 0..9) "0$second" else second.toString()
        }

    }

}
