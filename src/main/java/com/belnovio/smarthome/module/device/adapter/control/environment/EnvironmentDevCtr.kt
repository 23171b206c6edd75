/*
 * Builds scene triggers and conditions for one environment device shown in a RecyclerView item.
 * Temperature sensors open TempTriggerDialog, whose string result is passed as the second argument
 * of EnvironmentMode.state; every other type opens EnvironmentConditionDialog, whose level goes in
 * as the first argument. The trigger path asks triggerDevList for the triggers already held for
 * this device type, on the io scheduler. Back on the main thread it publishes the new bean through
 * DevTriggerObservable only when none matches. The condition path skips that check and publishes
 * straight to DevConditionObservable.
 */
package com.belnovio.smarthome.module.device.adapter.control.environment

import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.system.scene.dialog.condition.EnvironmentConditionDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.condition.TempTriggerDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionObservable
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.cmd.mode.environment.EnvironmentMode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 环境检测设备维护类
 */
class EnvironmentDevCtr(val viewHolder: RecyclerView.ViewHolder, val device: LocalDevInfo) : DevConditionInterface, DevTriggerInterface {
    /**
     * Only the dialog's callback does any work, so nothing is published until the user confirms a
     * value in the dialog.
     */
    override fun onClickTriggerDialog() {
        /**
         * 触发条件设备操作
         */
        if (device.devListBean.dev_type == DeviceEnum.TEMPERATURE.id) {    //温度传感器
            var dialogTemp = TempTriggerDialog(viewHolder.itemView.context) { dialog, str ->
                var triggerDevListBean = SceneListResult.ScenListBean.TriggerDevListBean()
                triggerDevListBean.dev_id = device.devListBean!!.dev_id
                triggerDevListBean.dev_type = device.devListBean!!.dev_type
                // The null first argument selects the temperature form of the state map, the one
                // compared below by its "state_data" entry.
                triggerDevListBean.dev_state = EnvironmentMode.state(null, str)    //获取温度传感器数据
                // The dialog closes before the duplicate check finishes, so a duplicate is
                // reported only by the toast.
                dialog.dismiss()
                //判断是否已经存在,不存在时传数据
                triggerDevList(triggerDevListBean.dev_type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // A trigger counts as a duplicate when it has this device id and an
                            // equal "state_data" value. Another reading on the same sensor is
                            // therefore still accepted.
                            var matchList = ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>()
                            it.forEach {
                                if (it.dev_id == triggerDevListBean.dev_id && it.dev_state.get("state_data") == triggerDevListBean.dev_state.get("state_data")) {
                                    matchList.add(it)
                                }
                            }
                            if (matchList.isEmpty()) {
                                // With no subscriber the emitter is null and the bean is silently
                                // dropped.
                                DevTriggerObservable.triggerObservableEmitter?.onNext(triggerDevListBean)
                            } else {
                                // The toast runs on the main thread because observeOn moved the
                                // result there.
                                Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT).show()
                            }
                        }
            }
            dialogTemp.dialog.show()
        } else {
            var dialogEnv = EnvironmentConditionDialog(viewHolder.itemView.context, device) { level, dialog ->
                var triggerDevListBean = SceneListResult.ScenListBean.TriggerDevListBean()
                triggerDevListBean.dev_id = device.devListBean!!.dev_id
                triggerDevListBean.dev_type = device.devListBean!!.dev_type
                // The level is passed with a null reading, so the state map is compared below by
                // "state_level" rather than "state_data".
                triggerDevListBean.dev_state = EnvironmentMode.state(level, null) //获取等级数据
                dialog.dismiss()
                //判断是否已经存在,不存在时传数据
                triggerDevList(triggerDevListBean.dev_type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            var matchList = ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>()
                            it.forEach {
                                // Here a duplicate means the same device id at the same level; a
                                // different level on the same device is allowed.
                                if (it.dev_id == triggerDevListBean.dev_id && it.dev_state.get("state_level") == triggerDevListBean.dev_state.get("state_level")) {
                                    matchList.add(it)
                                }
                            }
                            if (matchList.isEmpty()) {
                                // As in the temperature branch, nothing is sent when the emitter
                                // is null.
                                DevTriggerObservable.triggerObservableEmitter?.onNext(triggerDevListBean)

                            } else {
                                Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT).show()
                            }
                        }
            }
            dialogEnv.dialog.show()
        }
    }

    /**
     * Mirrors onClickTriggerDialog but builds StepResult condition beans instead of trigger beans.
     */
    override fun onClickOpenConditionDialog() {
        if (device.devListBean.dev_type == DeviceEnum.TEMPERATURE.id) {    //温度传感器
            var dialogTemp = TempTriggerDialog(viewHolder.itemView.context) { dialog, str ->
                var conditionDevListBean = StepResult.ScenListBean.DevConditionListBean()
                conditionDevListBean.dev_id = device.devListBean!!.dev_id
                conditionDevListBean.dev_type = device.devListBean!!.dev_type
                conditionDevListBean.dev_state = EnvironmentMode.state(null, str)    //获取温度传感器数据
                dialog.dismiss()
                // Conditions are emitted without any duplicate check, so choosing the same value
                // twice sends two equal beans.
                DevConditionObservable.devConditionObservableEmitter?.onNext(conditionDevListBean)
            }
            dialogTemp.dialog.show()
        } else {
            var dialogEnv = EnvironmentConditionDialog(viewHolder.itemView.context, device) { level, dialog ->
                var conditionDevListBean = StepResult.ScenListBean.DevConditionListBean()
                conditionDevListBean.dev_id = device.devListBean!!.dev_id
                conditionDevListBean.dev_type = device.devListBean!!.dev_type
                conditionDevListBean.dev_state = EnvironmentMode.state(level, null) //获取等级数据
                dialog.dismiss()
                // A null emitter drops the condition with no message to the user.
                DevConditionObservable.devConditionObservableEmitter?.onNext(conditionDevListBean)
            }
            dialogEnv.dialog.show()
        }
    }
}
