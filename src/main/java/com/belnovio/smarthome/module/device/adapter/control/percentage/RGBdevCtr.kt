/*
 * Drives a percentage-style RGB light list item and its scene-editing dialogs. Brightness, on/off
 * state and color are read from the device's cmd once, at construction. setBaseInfo shows them in
 * the view holder. Clicks send light commands through DeviceCmdApi on the io thread, with results
 * observed on the main thread. The trigger and condition dialogs build scene beans and push them
 * to the shared emitters of DevTriggerObservable and DevConditionObservable.
 */
package com.belnovio.smarthome.module.device.adapter.control.percentage

import android.widget.TextView
import android.widget.Toast

import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.openRGBWDialog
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
import com.belnovio.smarthome.socketapi.cmd.mode.common.RGBwMode

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * progress and colorState are fixed when the object is built; only openState changes later, so the
 * other fields keep their first values after commands are sent.
 */
class RGBdevCtr(val deviceInfo: LocalDevInfo,
                val viewHolder: MyPercentageViewHolder) : CmdCtrInterface, SetBaseInfoInterface,
    DevConditionInterface, DevTriggerInterface {


    //表示进度
    private val progress = RGBwMode.getLight(deviceInfo.cmd)

    //将progress 变为需要的字符串
    private val progressStr = "${Math.round(progress * 100)}%"

    //灯是否打开
    var openState = RGBwMode.isOpen(deviceInfo.cmd)

    //颜色
    private val colorState = RGBwMode.getColor(deviceInfo.cmd)

    //触发源
    override fun onClickTriggerDialog() {

        // The dialog reports a type string. "open" and "close" become the current color with "FF"
        // or "00" appended, and any other type is handled like "close".
        val triggerDialog = DevTriggerONOFFDialog(viewHolder.itemView.context, { type ->
            val triggerBean = SceneListResult.ScenListBean.TriggerDevListBean().apply {
                dev_id = deviceInfo.devListBean.dev_id
                dev_type = deviceInfo.devListBean.dev_type
                val rgbwMode = RGBwMode(deviceInfo)
                dev_state = when (type) {
                    "all" -> RGBwMode.trigger("all")
                    "open" -> RGBwMode.trigger("${rgbwMode.color}FF")
                    "close" -> RGBwMode.trigger("${rgbwMode.color}00")
                    else -> RGBwMode.trigger("${rgbwMode.color}00")
                }
            }

            // A trigger counts as a duplicate when an existing entry has the same dev_id and the
            // same "dev_state" map entry.
            triggerDevList(triggerBean.dev_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val filter = it.filter { bean ->
                        (bean.dev_id == triggerBean.dev_id)
                            && (bean.dev_state["dev_state"] == triggerBean.dev_state["dev_state"])
                    }
                    // The bean is emitted only when no duplicate exists; if the emitter is null,
                    // the safe call sends nothing.
                    if (filter.isEmpty()) {

                        DevTriggerObservable.triggerObservableEmitter?.onNext(triggerBean)
                    } else {
                        Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT).show()
                    }
                }
        })

        triggerDialog.dialog.show()
    }

    //条件
    override fun onClickOpenConditionDialog() {

        val openConditionDialog = DevConditionONOFFDialog(viewHolder.itemView.context, { onState ->
            val conditionBean = StepResult.ScenListBean.DevConditionListBean().apply {
                dev_id = deviceInfo.devListBean.dev_id
                dev_type = deviceInfo.devListBean.dev_type
                // The condition always uses white "FFFFFF", whatever the device's color, with
                // brightness 1.0 for on and 0 for off.
                dev_state = RGBwMode.state("FFFFFF", if (onState) 1.0f else 0f)

            }

            DevConditionObservable.devConditionObservableEmitter?.onNext(conditionBean)
        })

        openConditionDialog.dialog.show()
    }

    override fun setBaseInfo() {

        // Shows brightness as a whole percent; for example, progress 0.456 gives Math.round(45.6)
        // = 46, so "46%".
        viewHolder.itemView.findViewById<TextView>(R.id.vPercentage).text = progressStr

        viewHolder.setOpenState(openState, deviceInfo)
    }

    override fun onCmdClick() {

        // State and view are updated before the command is sent, so the toggle shows at once.
        openState = !openState

        viewHolder.setOpenState(openState, deviceInfo)

        // An empty or "000000" color would give no visible light, so white is sent instead.
        // Brightness is 1 when the light is now open and 0 when it is closed.
        if (colorState.isEmpty() || colorState == "000000") {
            //查询到的初始状态为000000或初始状态为空,我们默认调整白色
            DeviceCmdApi.cmdRGBLight(
                deviceInfo.devListBean.dev_id,
                deviceInfo.devListBean.dev_type,
                "ffffff", if (openState) 1F else 0F
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        } else {
            DeviceCmdApi.cmdRGBLight(
                deviceInfo.devListBean.dev_id,
                deviceInfo.devListBean.dev_type,
                colorState, if (openState) 1F else 0F
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
    }

    override fun onCmdLongClick() {

        // The dialog starts from the brightness stored at construction and the color read fresh
        // from cmd. The chosen light and color are sent as they are.
        openRGBWDialog(
            viewHolder.itemView.context,
            getProgress(),
            RGBwMode.getColor(deviceInfo.cmd)
        ) { light, color ->

            DeviceCmdApi.cmdRGBLight(
                deviceInfo.devListBean.dev_id,
                deviceInfo.devListBean.dev_type,
                color, light
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
    }

    fun getProgress() = progress

    override
    /**
     * Only delegates to the interface's default implementation.
     */
    fun triggerDevList(triggerType: String): Observable<ArrayList<SceneListResult.ScenListBean.TriggerDevListBean>> {

        return super.triggerDevList(triggerType)
    }
}
