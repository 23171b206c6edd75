/*
 * Drives one blade-curtain row in the device list, along with its scene-editing dialogs. The
 * device's last command is parsed once at construction into progress, percentage text and open
 * state, which setBaseInfo then draws. Progress and its text stay fixed after that, while
 * openState flips on each tap before an open/close command is sent. A long press opens a progress
 * dialog that sends position commands. The condition and trigger dialogs build scene beans and
 * push them to shared observable emitters; the trigger is pushed only after a duplicate check.
 */
package com.belnovio.smarthome.module.device.adapter.control.percentage

import android.widget.TextView
import android.widget.Toast

import cn.talrarix.sourdough.etc.ALog

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.openHeartProgressDialogTiming
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.MyPercentageViewHolder
import com.belnovio.smarthome.module.set.system.scene.dialog.condition.DevConditionONOFFDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.trigger.DevTriggerONOFFDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionObservable
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.ProgressMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 描述：百叶窗
 */
class BladeCurtainsDevCtr(val deviceInfo: LocalDevInfo, val viewHolder: MyPercentageViewHolder) : CmdCtrInterface, SetBaseInfoInterface, DevConditionInterface, DevTriggerInterface {

    /**百分比值*/
    val progress: Float
    /**状态*/
    var openState: Boolean
    /**
     * This is the label shown in vPercentage. For example, progress 0.457 becomes 45.7, which
     * toInt truncates to 45, giving "45%".
     */
    private val percentageNum: String

    init {
        progress = ProgressMode.progerss(deviceInfo.cmd)
        percentageNum = (progress * 100).toInt().toString() + "%"
        openState = ProgressMode.isOpen(deviceInfo.cmd)
    }

    /***滑动进度值*/
    var dialogOldProgress: Float = 0f

    override fun onCmdClick() {
        // The local state flips and the row redraws before the command is sent, so the view shows
        // the requested state without waiting for any reply.
        openState = !openState
        ALog.i("openState===$openState")
        viewHolder.setOpenState(openState, deviceInfo)
        DeviceCmdApi.cmdBladeCurtains(deviceInfo.devListBean.dev_id, deviceInfo.devListBean.dev_type, openState)
    }

    override fun onCmdLongClick() {
        openHeartProgressDialogTiming(viewHolder.itemView.context, progress) {
            // Only values that differ from the last one sent are forwarded, so repeated callbacks
            // with the same progress do not resend the command.
            if (it != dialogOldProgress) {
                dialogOldProgress = it
                DeviceCmdApi.cmdBladeCurtains(
                    deviceInfo.devListBean.dev_id,
                    deviceInfo.devListBean.dev_type,
                    it,
                    true
                )
            }
        }
    }

    override fun setBaseInfo() {
        viewHolder.itemView.findViewById<TextView>(R.id.vPercentage).text=percentageNum
        viewHolder.setOpenState(openState, deviceInfo)
    }

    override fun onClickOpenConditionDialog() {

        DevConditionONOFFDialog(viewHolder.itemView.context) {
            val devInfoBean = StepResult.ScenListBean.DevConditionListBean()
            devInfoBean.dev_id = deviceInfo.devListBean.dev_id
            devInfoBean.dev_type = deviceInfo.devListBean.dev_type
            // The chosen on/off becomes a condition state with progress 1f for open and 0f for
            // closed.
            devInfoBean.dev_state = ProgressMode.state(it, if (it) 1f else 0f)
            DevConditionObservable.devConditionObservableEmitter?.onNext(devInfoBean)
        }.dialog.show()
    }

    override fun onClickTriggerDialog() {
        DevTriggerONOFFDialog(viewHolder.itemView.context) {
            val bean = SceneListResult.ScenListBean.TriggerDevListBean().apply {
                dev_id = deviceInfo.devListBean.dev_id
                dev_type = deviceInfo.devListBean.dev_type
                // Dialog choices map to trigger codes: "close" and any unknown value both use
                // "00", "open" uses "64", and "all" is passed through unchanged.
                dev_state = when (it) {
                    "open" -> {
                        ProgressMode.trigger("64")
                    }
                    "close" -> {
                        ProgressMode.trigger("00")
                    }
                    "all" -> {
                        ProgressMode.trigger(it)
                    }
                    else -> {
                        ProgressMode.trigger("00")
                    }
                }
            }
            // Existing triggers of the same device type are loaded on the io scheduler and checked
            // on the main thread, where the toast has to run.
            triggerDevList(bean.dev_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A match needs both the same dev_id and the same "dev_state" entry, so the
                    // same device with a different state still counts as new.
                    val devList=it.filter {
                        (it.dev_id==bean.dev_id && it.dev_state.get("dev_state")==bean.dev_state.get("dev_state"))
                    }
                    if (devList.isEmpty()){
                        // With no match the bean is published. If no emitter is set, the safe call
                        // drops it without any message.
                        DevTriggerObservable.triggerObservableEmitter?.onNext(bean)
                    }else{
                        Toast.makeText(viewHolder.itemView.context,
                            R.string.already_exists_trigger_source, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        }.dialog.show()
    }
    
}
