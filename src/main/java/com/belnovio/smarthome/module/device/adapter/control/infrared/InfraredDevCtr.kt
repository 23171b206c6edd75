/*
 * Binds an infrared device row in the device list. setBaseInfo sets the row's display, which is
 * always shown as open and with the long-press dot. A long press opens a remote-control screen for
 * the device, and a plain tap sends nothing.
 */
package com.belnovio.smarthome.module.device.adapter.control.infrared

import com.belnovio.smarthome.bean.device.LocalDevInfo
import com.belnovio.smarthome.module.device.adapter.ctrinterface.CmdCtrInterface
import com.belnovio.smarthome.module.device.adapter.ctrinterface.SetBaseInfoInterface
import com.belnovio.smarthome.module.device.adapter.viewholder.onoff.MyONOfViewHolder
import com.belnovio.smarthome.module.device.info.DeviceEnum
import com.belnovio.smarthome.module.device.infrared.RemoteActivity
import com.belnovio.smarthome.module.device.infrared.common.CommonRemoteActivity

/**
 * 描述：红外线设备类
 */
class InfraredDevCtr(val viewHolder: MyONOfViewHolder, val device: LocalDevInfo) : CmdCtrInterface, SetBaseInfoInterface {

    override fun onCmdClick() {
    }

    override fun onCmdLongClick() {
        // Devices whose type equals the TV id get the dedicated TV remote. Every other infrared
        // type falls back to the generic remote screen.
        if (device.devListBean.dev_type == DeviceEnum.TV.id){
            RemoteActivity.start(viewHolder.itemView.context, device.devListBean)
        }else{
            CommonRemoteActivity.start(viewHolder.itemView.context, device.devListBean)
        }
    }

    override fun setBaseInfo() {
        viewHolder.setClickLongDot(true)
        viewHolder.setLockDevLog(false)
        viewHolder.setTimingSocket(false)
        viewHolder.setOpenState(true,device)
        viewHolder.setTextColor(true,viewHolder.itemView)
    }
}
