/*
 * Controls a socket that can hold one pending timed command. setBaseInfo shows the timer text on
 * the row when the device data carries one. A tap toggles on/off through DeviceCmdApi, showing the
 * new state first, and a long press opens the timing dialog. When a timer is shown the long-click
 * dot is hidden, and when none is shown the dot appears.
 */
package com.belnovio.smarthome.module.device.adapter.control

import android.text.TextUtils
import android.widget.TextView
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.dialog.TimingSocketDialog
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.TimingSocketMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TimingSocketDevCtr(val viewHolder: MyONOfViewHolder, val device: LocalDevInfo):CmdCtrInterface,SetBaseInfoInterface {

    /**
     * Built with the device on the first long press, and later presses reuse it.
     */
    private val timingSocketDialog:TimingSocketDialog by lazy {
        TimingSocketDialog(viewHolder.itemView.context,device)
    }

    override fun setBaseInfo() {
        viewHolder.setLockDevLog(false)
        var timingSocketResult=device.devListBean.timingSocketResult
        // A timer counts only if a result exists and its dev_time is non-empty; otherwise the row
        // has no timer label and shows the long-click dot.
        if (timingSocketResult != null && !TextUtils.isEmpty(timingSocketResult.dev_time)) {
            viewHolder.setTimingSocket(true)
            viewHolder.setClickLongDot(false)
            // time_stamp is multiplied by 1000 to compare it with milliseconds, so 1500 becomes
            // 1,500,000 ms; once that moment has passed the label shows a zero countdown.
            viewHolder.itemView.findViewById<TextView>(R.id.timingSocket).text = if(timingSocketResult.time_stamp.toLong()*1000<=System.currentTimeMillis()){// 时间到了
                // A dev_cmd of exactly "01" gets the 开 suffix, and any other value gets 关.
                if (timingSocketResult.dev_cmd == "01") "00:00:00开" else "00:00:00关"
            }else{
                // Before the due time the stored dev_time text is shown unchanged, with the same
                // suffix rule.
                if (timingSocketResult.dev_cmd == "01") timingSocketResult.dev_time + "开" else timingSocketResult.dev_time + "关"
            }

        }else{
            viewHolder.setTimingSocket(false)
            viewHolder.setClickLongDot(true)
        }
    }

    override fun onCmdClick() {
        // The target state is the inverse of the state that TimingSocketMode reads from the
        // device.
        var mode= TimingSocketMode(device)
        // The row shows the new state before the command is sent, and it is set back if the request fails.
        var toOpen= !mode.isOpen
        viewHolder.setOpenState(toOpen,device)
        viewHolder.setTextColor(toOpen,viewHolder.itemView)
        DeviceCmdApi.cmdOn_off(device.devListBean.dev_id.toString(),device.devListBean.dev_type,toOpen)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, {
                viewHolder.setOpenState(!toOpen,device)
                viewHolder.setTextColor(!toOpen,viewHolder.itemView)
            })
    }

    override fun onCmdLongClick() {
        timingSocketDialog.show()
    }
}
