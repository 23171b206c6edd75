/*
 * Drives one dimmable light row. At construction it reads the brightness and on/off state once
 * from the device's command string and shows them through the view holder. A click toggles the
 * light and a long press opens a brightness dialog; both send commands through DeviceCmdApi. The
 * on/off dialogs build scene trigger and condition beans and push them to the shared trigger and
 * condition emitters.
 */
package com.belnovio.smarthome.module.device.adapter.control.percentage

import android.widget.TextView
import android.widget.Toast
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.openHeartProgressDialogTiming
import com.belnovio.smarthome.bean.device.LocalDevInfo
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
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.LightMode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设备控制:调光灯
 */
class DimmingLightDevCtr(val deviceInfo: LocalDevInfo,val viewHolder: MyPercentageViewHolder)
    : CmdCtrInterface, SetBaseInfoInterface, DevConditionInterface, DevTriggerInterface {



    //调光的进度
    val progress = LightMode.progerss(deviceInfo.cmd)
    //调光进度百分比数字
    private val percentageNum = (progress*100).toInt().toString() + "%"
    //是否开灯
    var openState = LightMode.isOpen(deviceInfo.cmd)
    //调光对话框,点击调光按钮后,排除相同的
    var dialogOldProgress = 0f

    /**
     * Adds nothing to the interface's own implementation. The list it returns is what the trigger
     * dialog checks for duplicates.
     */
    override fun triggerDevList(triggerType: String): Observable<ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>> {
        return super.triggerDevList(triggerType)
    }

    override fun onClickTriggerDialog() {
        val context = viewHolder.itemView.context
        // The dialog reports a status string. "open" becomes trigger state "ff", "all" stays
        // "all", and "close" or any other value becomes "00".
        DevTriggerONOFFDialog(context) { status ->
            val triggerDevListBean = SceneListResult.ScenListBean.TriggerDevListBean()
            triggerDevListBean.dev_id = deviceInfo.devListBean.dev_id
            triggerDevListBean.dev_type = deviceInfo.devListBean.dev_type
            triggerDevListBean.dev_state = when(status){
                "open" ->LightMode.trigger("ff")
                "close" ->LightMode.trigger("00")
                "all" ->LightMode.trigger("all")
                else ->LightMode.trigger("00")
            }
            

            //已存在相同的触发源时不允许重复添加
            triggerDevList(triggerDevListBean.dev_type).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // A trigger counts as a duplicate only when both the device id and
                                // the "dev_state" entry of the state map match. The list is
                                // fetched by this device's dev_type.
                                val filter = it.filter{ it.dev_id == triggerDevListBean.dev_id && it.dev_state["dev_state"] == triggerDevListBean.dev_state["dev_state"] }
                                if (filter.isEmpty()) {
                                    // If the shared emitter is null, the safe call sends nothing
                                    // and shows no message.
                                    DevTriggerObservable.triggerObservableEmitter?.onNext(triggerDevListBean)
                                } else {
                                    // The toast runs on the main thread because the result is
                                    // observed on AndroidSchedulers.mainThread().
                                    Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT).show()
                                }
                            })

        }.dialog.show()
    }

    override fun onClickOpenConditionDialog() {
        val context = viewHolder.itemView.context
        DevConditionONOFFDialog(context) { status ->
            val devConditionListBean = StepResult.ScenListBean.DevConditionListBean()
            devConditionListBean.dev_id = deviceInfo.devListBean.dev_id
            devConditionListBean.dev_type = deviceInfo.devListBean.dev_type
            // The dialog's boolean becomes 1f when on and 0f when off, the same scale that
            // onCmdClick sends.
            devConditionListBean.dev_state = LightMode.state(if(status) 1f else 0f)
            DevConditionObservable.devConditionObservableEmitter?.onNext(devConditionListBean)
        }.dialog.show()
    }


    /**
     * 设备点击开关灯
     */
    override fun onCmdClick() {
        // The local state and the row are flipped before the command goes out. Nothing waits on or
        // reads the command's result.
        openState = !openState
        viewHolder.setOpenState(openState,deviceInfo)

        DeviceCmdApi.cmdDimmingLight(
                "${deviceInfo.devListBean.dev_id}",
                deviceInfo.devListBean.dev_type,
                if (openState) 1f else 0f
        ).subscribe { }

    }

    /**
     * 长点击:调光
     */
    override fun onCmdLongClick() {
        // The dialog always starts at the brightness read at construction, because progress is
        // never updated after a command is sent.
        openHeartProgressDialogTiming(
                viewHolder.itemView.context,
            progress) { num ->

            if (num != dialogOldProgress) {
                // A command is sent only when the value differs from the last one sent, so
                // repeated callbacks of 0.4 produce a single command.
                dialogOldProgress = num
                DeviceCmdApi.cmdDimmingLight(
                    "${deviceInfo.devListBean.dev_id}",
                    deviceInfo.devListBean.dev_type,
                    num)
                    .subscribe()
            }
        }
    }



    override fun setBaseInfo() {
        // The text is built once from progress and cut down by toInt, so 0.456 shows as "45%".
        viewHolder.itemView.findViewById<TextView>(R.id.vPercentage).text = percentageNum
        viewHolder.setOpenState(openState,deviceInfo)
    }
}
