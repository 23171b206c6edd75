/*
 * Binds a lock device to a list row: it fills in the row, reflects alarm records, reacts to pushed
 * lock states and lets the user pick the lock as a scene trigger. setBaseInfo must run first,
 * because it starts the subscriptions that fill `defense` and `localDevInfo`. The lock-time dialog
 * reads `localDevInfo` when the user confirms, so the state pushes decide which device the lock
 * command goes to. Tapping the row only shows a prompt and does not toggle the lock.
 */
package com.belnovio.smarthome.module.device.adapter.control.lock

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.dialog.TipsDialog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.bean.scene.SceneListResult
import com.belnovio.smarthome.cache.UserHomeCache
import com.belnovio.smarthome.module.defense.DefenseDevMode
import com.belnovio.smarthome.module.defense.DefenseMsgActivity
import com.belnovio.smarthome.module.defense.DefenseWarMode
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.DevTriggerInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.dialog.LockTimeDialog
import com.belnovio.smarthome.module.set.system.scene.dialog.trigger.LockDevTriggerDialog
import com.belnovio.smarthome.module.set.system.scene.trigger.DevTriggerObservable
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi
import com.belnovio.smarthome.socketapi.cmd.mode.common.LockMode
import com.belnovio.smarthome.socketapi.devlist.DevListApi
import com.belnovio.smarthome.socketapi.devlist.YaDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LockDevCtr(val viewHolder: MyONOfViewHolder, val device: LocalDevInfo) : CmdCtrInterface, SetBaseInfoInterface, DevTriggerInterface {

    /**
     * The device named in the latest matching state push. It is null until a push arrives and is
     * cleared again after result type "05", so a later confirm in the lock-time dialog sends
     * nothing.
     */
    private var localDevInfo: LocalDevInfo? = null

    /**
     * The alarm entry for this device from the lock mode list. If several entries match, the last
     * one is kept.
     */
    var defense: DefenseDevMode? = null

    private val lockTimeDialog by lazy {
        // On confirm, sends the lock command for `localDevInfo` and closes the dialog only when
        // the command emits a value.
        LockTimeDialog(viewHolder.itemView.context) { dialog ->
            localDevInfo?.let { localDevInfo ->
                DeviceCmdApi.cmdLock(localDevInfo.devListBean.dev_id, localDevInfo.devListBean.dev_type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            dialog.dismiss()
                        }
                        .subscribe()
            }

        }
    }

    private val tipsDialog by lazy {
        TipsDialog(viewHolder.itemView.context, "门锁已开") {
            it.dismiss()
        }
    }

    override fun setBaseInfo() {
        viewHolder.setClickLongDot(false)
        viewHolder.setLockDevLog(true)
        viewHolder.setTimingSocket(false)
        viewHolder.setOpenState(true, device)
        viewHolder.setTextColor(true, viewHolder.itemView)
        // Sets the message icon from `hasNewWar`: the record icon while there are unread alarms,
        // the dot icon otherwise.
        DevListApi.getLockModeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    it.filter { it.device.devListBean.dev_id == device.devListBean.dev_id }
                            .forEach {
                                defense = it
                                viewHolder.itemView.findViewById<ImageView>(R.id.vMessage).setImageResource(if (it.hasNewWar) R.drawable.security_record_logo else R.drawable.step_dot_logo)
                            }
                }
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.layoutMessage).setOnClickListener {
            // `defense` is non-null whenever this check passes, so the `!!` below holds.
            if (defense?.hasNewWar == true) {
                // Works on a copy of the cached alarm-time map and then writes the whole map back
                // to `UserHomeCache.warTimeMap`.
                val warInfo = mutableMapOf<String, DefenseWarMode>()
                UserHomeCache.warTimeMap?.let {
                    warInfo.putAll(it)
                }
                val timeInfo = warInfo[device.devListBean.dev_id]
                timeInfo?.let {
                    // Copies `newWarTime` into `oldWarTime` to mark the latest alarm as seen. The
                    // map is written back only when this device has an entry.
                    timeInfo.oldWarTime = it.newWarTime
                    UserHomeCache.warTimeMap = warInfo
                }
                defense!!.hasNewWar = false
                // `hasNewWar` was just set to false, so this always shows the dot icon.
                viewHolder.itemView.findViewById<ImageView>(R.id.vMessage).setImageResource(if (defense!!.hasNewWar) R.drawable.security_record_logo else R.drawable.step_dot_logo)
            }
            // Opens the alarm message screen whether or not there were unread alarms.
            DefenseMsgActivity.start(viewHolder.itemView.context, device.devListBean.dev_id, DefenseMsgActivity.TYPE_DOOR)
        }
        YaDevice.devStateNotify()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val data = it.data
                    if (data != null) {
                        // Fetched on the main thread that hands on the states, so they are written in
                        // the order they came.
                        DevListApi.getOriginalLocalDevList()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Every local device whose id matches the push is updated, and
                                    // `localDevInfo` ends up pointing at the last one.
                                    val localDevList = it.filter {
                                        it.devListBean.dev_id == data.dev_id
                                    }
                                    localDevList.forEach {
                                        localDevInfo = it
                                        // LockMode reads the pushed state through `cmd`, so the
                                        // state is stored before LockMode is built.
                                        it.cmd = data.state
                                        val lockMode = LockMode(it)
                                        // Dialogs appear only for users whose gateway level is
                                        // "1". For other users the device state is still stored.
                                        if ("1" == UserHomeCache.gatewayInfo?.user_info?.level) {
                                            if (lockMode.isRequest) {
                                                lockTimeDialog.show(it.devListBean.dev_name)
                                            } else if (lockMode.resultType == "05") {
                                                lockTimeDialog.dismiss()
                                                // Once result "05" arrives, the lock-time dialog is
                                                // replaced by the tips dialog and `localDevInfo` is
                                                // cleared.
                                                tipsDialog.dialog.show()
                                                localDevInfo = null
                                            }
                                        }
                                    }
                                }

                    }
                }
                .subscribe()
    }

    override fun onCmdClick() {
        Toast.makeText(viewHolder.itemView.context, R.string.lock_click_prompt, Toast.LENGTH_SHORT).show()
    }

    override fun onCmdLongClick() {}

    override fun onClickTriggerDialog() {
        LockDevTriggerDialog(viewHolder.itemView.context) {
            val bean = SceneListResult.ScenListBean.TriggerDevListBean()
            bean.dev_id = device.devListBean.dev_id
            bean.dev_type = device.devListBean.dev_type
            // Converts the option chosen in the dialog into the trigger state map used in the
            // duplicate check.
            bean.dev_state = LockMode.trigger(it)
            triggerDevList(bean.dev_type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Two triggers count as duplicates when they have the same device id and
                        // the same "dev_state" entry. Other keys are ignored.
                        val filter = it.filter {
                            it.dev_id == bean.dev_id && it.dev_state["dev_state"] == bean.dev_state["dev_state"]
                        }
                        if (filter.isEmpty()) {
                            // Hands the new trigger to the scene screen through the shared
                            // emitter. Nothing happens if the emitter is null.
                            DevTriggerObservable.triggerObservableEmitter?.onNext(bean)
                        } else {
                            Toast.makeText(viewHolder.itemView.context, R.string.already_exists_trigger_source, Toast.LENGTH_SHORT).show()
                        }
                    }
        }.dialog.show()
    }
}
