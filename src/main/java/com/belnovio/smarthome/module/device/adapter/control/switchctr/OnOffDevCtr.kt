/*
 * Drives one on/off device row. It keeps the row's open state, flips that state at once when the
 * row is tapped, and sends the on/off command, undoing the flip if the command fails. It also
 * builds scene trigger and condition entries from the on/off dialogs. openState starts from
 * device.cmd and is shared by the tap handler and its error callback. Finished entries go to the
 * emitters on DevTriggerObservable and DevConditionObservable; nothing is emitted while an emitter
 * is null.
 */
package com.belnovio.smarthome.module.device.adapter.control.switchctr

import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belnovio.smarthome.R
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.bean.scene.StepResult
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevConditionInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.set.system.scene.dialog.condition.DevConditionONOFFDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.trigger.DevTriggerONOFFDialog
import com.belnovio.smarthome.module.set.system.scene.step.condition.DevConditionObservable
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.ONOFFMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class OnOffDevCtr(val viewHolder: MyONOfViewHolder, val device: LocalDevInfo) :
    CmdCtrInterface, DevConditionInterface, DevTriggerInterface, SetBaseInfoInterface {

    /**
     * The state the row currently shows; onCmdClick changes it before the device confirms.
     */
    var openState = false

    init {
        openState = ONOFFMode.isOpen(device.cmd)
    }

    /**
     * The base on/off row hides the long-press dot, lock log and timing marker; subclasses
     * override this to show some of them.
     */
    override fun setBaseInfo() {
        viewHolder.setClickLongDot(false)
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
    }

    override fun onCmdClick() {
        val itemView = viewHolder.itemView
        // The UI is updated before the command completes, so the row responds immediately. The
        // error callback below restores the earlier state.
        openState = !openState
        viewHolder.setOpenState(openState, device)
        viewHolder.setTextColor(openState, itemView)
        DeviceCmdApi.cmdOn_off(
            device.devListBean.dev_id.toString(),
            device.devListBean.dev_type,
            openState
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({

            }, {
                // Toggling again restores the state from before the tap. For example, off becomes
                // on when tapped, then returns to off if the command errors.
                openState = !openState
                viewHolder.setOpenState(openState, device)
                viewHolder.setTextColor(openState, itemView)
            })

    }

    override fun onCmdLongClick() {

    }

    override fun onClickTriggerDialog() {
        val itemView = viewHolder.itemView
        val triggerONOFFDialog = DevTriggerONOFFDialog(itemView.context) { state ->
            val devTriggerBean =
                SceneListResult.ScenListBean.TriggerDevListBean()
            devTriggerBean.dev_id = device.devListBean.dev_id
            devTriggerBean.dev_type = device.devListBean.dev_type
            // Any state string that is not open, close or all falls back to the same value as
            // close.
            devTriggerBean.dev_state = when (state) {
                "open" -> ONOFFMode.trigger("01")
                "close" -> ONOFFMode.trigger("00")
                "all" -> ONOFFMode.trigger("all")
                else -> ONOFFMode.trigger("00")
            }

            // Loads the existing triggers for this device type on an IO thread. The result is
            // handled on the main thread so the Toast and emitter calls run there.
            triggerDevList(devTriggerBean.dev_type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // A duplicate must match both dev_id and the "dev_state" entry of the state
                    // maps. The same device with a different state is still accepted.
                    val filter =
                        it.filter { it.dev_id == devTriggerBean.dev_id && it.dev_state["dev_state"] == devTriggerBean.dev_state["dev_state"] }
                    if (filter.isEmpty())
                        DevTriggerObservable.triggerObservableEmitter?.onNext(devTriggerBean)
                    else
                        Toast.makeText(
                            itemView.context,
                            R.string.already_exists_trigger_source,
                            Toast.LENGTH_SHORT
                        ).show()
                }, { e ->
                    Toast.makeText(
                        itemView.context,
                        e.message ?: e.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                })
        }
        triggerONOFFDialog.dialog.show()
        // For FREE_STICKERS devices the close choice is disabled and greyed out, so only the other
        // options can be picked.
        if (device.devListBean.dev_type == DeviceEnum.FREE_STICKERS.id) {
            triggerONOFFDialog.vCloseText.isEnabled = false
            triggerONOFFDialog.vCloseImg.isEnabled = false
            triggerONOFFDialog.vCloseText.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.quick_dev_room_name_0
                )
            )
        }
    }

    override fun onClickOpenConditionDialog() {
        val itemView = viewHolder.itemView
        val devOnOFFDialog =
            DevConditionONOFFDialog(itemView.context) { state ->
                val step = StepResult.ScenListBean.DevConditionListBean()
                step.dev_id = device.devListBean.dev_id
                step.dev_type = device.devListBean.dev_type
                // Conditions take their state directly from ONOFFMode.state, without the
                // open/close/all mapping used for triggers.
                step.dev_state = ONOFFMode.state(state)
                DevConditionObservable.devConditionObservableEmitter?.onNext(step)
            }
        devOnOFFDialog.dialog.show()
    }
}
