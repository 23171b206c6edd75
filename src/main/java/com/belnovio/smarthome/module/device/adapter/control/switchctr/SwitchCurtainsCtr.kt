/*
 * Curtain-switch variant of the on/off row controller. It shows the long-press dot and, on a long
 * press, opens a curtain dialog whose chosen state is sent as a curtain command. Tap, trigger and
 * condition handling are inherited unchanged.
 */
package com.belnovio.smarthome.module.device.adapter.control.switchctr

import com.belnovio.smarthome.base.dialog.openCurtainOnOffDialog
import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.socketapi.cmd.DeviceCmdApi

class SwitchCurtainsCtr(viewHolder: MyONOfViewHolder, device: LocalDevInfo) :
    OnOffDevCtr(viewHolder, device) {

    override fun setBaseInfo() {
        viewHolder.setClickLongDot(true)
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
    }

    /**
     * The return leaves only the run block and the method, so while drag is enabled a long press
     * starts a drag instead of the dialog.
     */
    override fun onCmdLongClick() {
        val itemView = viewHolder.itemView
        // While long-press dragging is enabled, the press opens no dialog.
        run {//如果重叠就不显示弹框
            if (viewHolder.touchHelper != null) {
                if (viewHolder.touchHelper!!.isLongPressDragEnabled) {
                    return
                }
            }
            // SWITCH_CURTAINS devices get dialog type 0; any other type using this controller gets
            // 1.
            val dialogType = if (device.devListBean.dev_type != DeviceEnum.SWITCH_CURTAINS.id) 1 else 0
            // Each chosen state is passed, with this device's id and type, to cmdOrdinaryCurtain.
            openCurtainOnOffDialog(itemView.context, dialogType) { state ->
                DeviceCmdApi.cmdOrdinaryCurtain(
                    device.devListBean.dev_id,
                    device.devListBean.dev_type,
                    state
                )
            }
        }

    }
}
