/*
 * Handles a security-state device row in the scene editor. A plain click only shows a toast. The
 * condition and trigger dialogs each build a bean from the device's id and type plus the state the
 * user chose, then push it through a shared emitter. The trigger path first loads the existing
 * triggers for the device type on an IO thread. Back on the main thread, it emits the new trigger
 * only when no existing entry has the same id and state; otherwise it shows an "already exists"
 * toast.
 */
package com.belnovio.smarthome.module.device.adapter.control.switchctr

import android.widget.Toast
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.system.scene.dialog.condition.DefenseConditionDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.trigger.DefenseTriggerDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionObservable
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DefenceDevCtr(
    val viewHolder: MyONOfViewHolder,
    val device: LocalDevInfo
) :
    CmdCtrInterface, DevConditionInterface, DevTriggerInterface {

    /**
     * Direct commands are not offered for this device, so a click only shows a short toast saying
     * it cannot be controlled.
     */
    override fun onCmdClick() {
        ToastUtils.showShortToast("安防状态设备不可控")
    }

    override fun onCmdLongClick() {

    }

    override fun onClickOpenConditionDialog() {
        // The callback receives the state picked in the dialog, while id and type always come from
        // the bound LocalDevInfo.
        DefenseConditionDialog(viewHolder.itemView.context) {
            val devConditionListBean = StepResult.ScenListBean.DevConditionListBean()
            devConditionListBean.dev_id = device.devListBean.dev_id
            devConditionListBean.dev_type = device.devListBean.dev_type
            devConditionListBean.dev_state = ONOFFMode.state(it)
            // The emitter is nullable, so when nothing has set it the condition is dropped without
            // any message.
            DevConditionObservable.devConditionObservableEmitter?.onNext(devConditionListBean)
        }.dialog.show()
    }

    override fun onClickTriggerDialog() {
        // The second dialog argument is true only when the mapped type equals _1_DEFENSE_2_SAFETY.
        val deviceType = DeviceEnum.getDeviceType2(device.devListBean.dev_type)
        DefenseTriggerDialog(
            viewHolder.itemView.context,
            deviceType == DeviceEnum._1_DEFENSE_2_SAFETY
        ) {
            val triggerDevListBean = SceneListResult.ScenListBean.TriggerDevListBean()
            triggerDevListBean.dev_id = device.devListBean.dev_id
            triggerDevListBean.dev_type = device.devListBean.dev_type
            // Any choice other than all or open, including an unexpected string, falls back to the
            // same "00" code as close.
            triggerDevListBean.dev_state = when (it) {
                "all" -> ONOFFMode.trigger("all")
                "open" -> ONOFFMode.trigger("01")
                "close" -> ONOFFMode.trigger("00")
                else -> ONOFFMode.trigger("00")
            }
            // Loading runs on the IO scheduler and the result is handled on the main thread, so
            // the toast below can be shown from the callback.
            triggerDevList(triggerDevListBean.dev_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A new trigger is a duplicate only if one entry matches both its dev_id and
                    // its dev_state entry; for example, an entry with the same id but a different
                    // state does not block it.
                    if (it.filter { dev ->
                            dev.dev_id == triggerDevListBean.dev_id &&
                                dev.dev_state["dev_state"] == triggerDevListBean.dev_state["dev_state"]
                        }.isEmpty()
                    ) {
                        DevTriggerObservable.triggerObservableEmitter?.onNext(
                            triggerDevListBean
                        )
                    } else {
                        Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        }.dialog
            .show()
    }
}
